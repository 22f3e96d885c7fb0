// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform),
// which no registry here serves. Only the members the app calls. Whether the user's region needs a
// consent form comes from a setting: the system property "ump.consentRequired" (default false), or
// UserMessagingPlatform.consentRequired set by a test. The info update answers on the main thread;
// the consent form, when required, completes with consent given; the privacy options form completes.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class FormError(val errorCode: Int, val message: String)

fun interface OnConsentInfoUpdateSuccessListener {
    fun onConsentInfoUpdateSuccess()
}

fun interface OnConsentInfoUpdateFailureListener {
    fun onConsentInfoUpdateFailure(formError: FormError?)
}

fun interface OnConsentFormDismissedListener {
    fun onConsentFormDismissed(formError: FormError?)
}

class ConsentDebugSettings private constructor() {
    object DebugGeography {
        const val DEBUG_GEOGRAPHY_EEA = 1
    }

    class Builder(context: Context) {
        /**
         * Ignores the geography and returns the builder unchanged, unlike the real builder, which
         * applies it; the test device id below is dropped the same way.
         */
        fun setDebugGeography(geography: Int): Builder = this
        fun addTestDeviceHashedId(hashedId: String): Builder = this
        fun build(): ConsentDebugSettings = ConsentDebugSettings()
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun setTagForUnderAgeOfConsent(underAge: Boolean): Builder = this
        fun setConsentDebugSettings(settings: ConsentDebugSettings): Builder = this
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}

interface ConsentInformation {
    enum class PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED, NOT_REQUIRED }

    val privacyOptionsRequirementStatus: PrivacyOptionsRequirementStatus
    fun canRequestAds(): Boolean
    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener
    )
}

object UserMessagingPlatform {
    @JvmStatic
    var consentRequired: Boolean = System.getProperty("ump.consentRequired", "false").toBoolean()

    private enum class Status { UNKNOWN, REQUIRED, NOT_REQUIRED, OBTAINED }

    private val main = Handler(Looper.getMainLooper())
    private var status = Status.UNKNOWN

    private val information = object : ConsentInformation {
        override val privacyOptionsRequirementStatus
            get() = when (status) {
                Status.UNKNOWN -> ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
                else -> if (consentRequired) ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
                else ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
            }

        override fun canRequestAds(): Boolean = status == Status.OBTAINED || status == Status.NOT_REQUIRED

        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onSuccess: OnConsentInfoUpdateSuccessListener,
            onFailure: OnConsentInfoUpdateFailureListener
        ) {
            // Makes no network request and never calls onFailure, unlike the real library, which
            // asks a server and can fail; only consentRequired decides the status.
            main.post {
                if (status != Status.OBTAINED) status = if (consentRequired) Status.REQUIRED else Status.NOT_REQUIRED
                onSuccess.onConsentInfoUpdateSuccess()
            }
        }
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = information

    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: OnConsentFormDismissedListener) {
        // Shows no form. A required status becomes OBTAINED at once, where the real library
        // displays a form.
        main.post {
            if (status == Status.REQUIRED) status = Status.OBTAINED
            listener.onConsentFormDismissed(null)
        }
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: OnConsentFormDismissedListener) {
        main.post {
            if (information.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                status = Status.OBTAINED
                listener.onConsentFormDismissed(null)
            } else {
                listener.onConsentFormDismissed(FormError(1, "Privacy options form is not required"))
            }
        }
    }
}
