// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk and its purchase connector): the
// served 6.13.0 lacks AFAdRevenueData, MediationNetwork and logAdRevenue, and the purchase connector
// (com.appsflyer.api.*, com.appsflyer.internal.models.*) is not served, so this replaces the whole
// package. Only the members the app calls. No AppsFlyer server is reached: the SDK keeps its dev
// key, customer id and state, and logs each event and ad revenue to logcat ("AppsFlyerStub") once
// started; an event logged before start, after stop, or while it still waits for a customer id is
// refused through the listener's onError.
package com.appsflyer

import android.content.Context
import android.util.Log
import com.appsflyer.attribution.AppsFlyerRequestListener

interface AppsFlyerConversionListener

enum class MediationNetwork {
    GOOGLE_ADMOB, APPLOVIN_MAX, IRONSOURCE, APPODEAL, ADMOST, TOPON_PTE, TOPON, TRADPLUS, YANDEX,
    CHARTBOOST, CUSTOM_MEDIATION,
}

class AFAdRevenueData(
    val monetizationNetwork: String,
    val mediationNetwork: MediationNetwork,
    val currencyIso4217Code: String,
    val revenue: Double,
)

class AppsFlyerLib private constructor() {
    private var devKey: String? = null
    private var waitForCustomerUserId = false
    private var customerUserId: String? = null
    private var started = false
    private var debugLog = false

    fun init(key: String, conversionListener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib = apply {
        devKey = key
    }

    fun waitForCustomerUserId(wait: Boolean) {
        waitForCustomerUserId = wait
    }

    fun start(context: Context) {
        started = devKey != null
    }

    fun setCustomerIdAndLogSession(customerUserId: String, context: Context) {
        this.customerUserId = customerUserId
        if (started) log("session customer=$customerUserId")
    }

    fun setDebugLog(enabled: Boolean) {
        debugLog = enabled
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?, listener: AppsFlyerRequestListener?) {
        val refusal = when {
            !started -> "SDK not started"
            waitForCustomerUserId && customerUserId == null -> "waiting for customer user id"
            else -> null
        }
        if (refusal != null) {
            listener?.onError(RESULT_NOT_SENT, refusal)
            return
        }
        log("event $eventName ${eventValues.orEmpty()}")
        listener?.onSuccess()
    }

    fun logAdRevenue(adRevenueData: AFAdRevenueData, additionalParameters: Map<String, Any>?) {
        if (!started) return
        log(
            "adRevenue ${adRevenueData.monetizationNetwork} ${adRevenueData.mediationNetwork} " +
                "${adRevenueData.revenue} ${adRevenueData.currencyIso4217Code} ${additionalParameters.orEmpty()}"
        )
    }

    fun stop(shouldStop: Boolean, context: Context) {
        if (shouldStop) started = false
    }

    private fun log(message: String) {
        if (debugLog) Log.d("AppsFlyerStub", message) else Log.i("AppsFlyerStub", message)
    }

    companion object {
        private const val RESULT_NOT_SENT = 10
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
