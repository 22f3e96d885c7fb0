/*
 * Reads the Play install referrer once and records its UTM fields as Firebase Analytics user
 * properties. fetchInstallReferrer checks a shared-preferences flag, sets it, and then opens an
 * InstallReferrerClient connection. The listener's setup callback fetches the referrer string,
 * passes it to the optional callback, and parses it as a query string. Each path through the
 * listener and the outer catch ends the connection.
 */
package unnamed

import android.app.Application
import android.net.Uri
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.extension.logMessage
import co.solvaza.library.managers.BaseSharePreference
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.analytics.FirebaseAnalytics

class InstallReferrerTracker(
    private val app: Application,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val referrerUrlCallback: ((String) -> Unit)? = null,
) {
    /**
     * Built once per tracker, and the same client is used for the connection and for closing it.
     */
    private val referrerClient = InstallReferrerClient.newBuilder(app).build()

    companion object {
        // Key for the boolean flag recording that a fetch has already been started.
        private const val SHARE_PREF_INSTALLED_SOURCE_KEY = "PREF_REFERRAL_INFO"
    }

    fun fetchInstallReferrer() {
        val preference = BaseSharePreference(app)
        val preferences = preference.context.getPrefs()
        // A missing key reads as false, so the first call on a fresh install continues.
        val isReferralInfoReceived =
            preferences.getBoolean(SHARE_PREF_INSTALLED_SOURCE_KEY, false).castTo<Boolean>() ?: false
        if (isReferralInfoReceived) return

        // The flag is set before connecting, so later calls return early even if this attempt
        // fails.
        preference.storeData(SHARE_PREF_INSTALLED_SOURCE_KEY, true)

        try {
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerServiceDisconnected() {
                    // A disconnection only closes the client, and no reconnect is attempted.
                    referrerClient?.endConnection()
                }

                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // Any other response code skips parsing and goes straight to closing the
                    // connection.
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            // utm_source=vungle&utm_medium=video&utm_term=term&utm_content=content&utm_campaign=free
                            // utm_source=google-play&utm_medium=organic
                            val response = referrerClient.installReferrer
                            val referrerUrl = response.installReferrer
                            "referrerUrl=$referrerUrl".logMessage()

                            // The callback receives the raw referrer string before any parsing.
                            if (referrerUrlCallback != null) {
                                referrerUrlCallback.invoke(referrerUrl)
                            }

                            // The referrer is appended as the query of a fixed URL so
                            // getQueryParameter can read each key; e.g. utm_source=a&utm_term=b
                            // gives utm_source "a" and utm_term "b", and leaves the other
                            // properties unset.
                            val uri = Uri.parse("http://example.com/pro?$referrerUrl")

                            // An absent parameter returns null, and the matching user property is
                            // then not written.
                            uri.getQueryParameter("utm_source")?.let {
                                "utm_source: $it".logMessage()
                                firebaseAnalytics.setUserProperty("Android_utm_source", it)
                            }

                            uri.getQueryParameter("utm_medium")?.let {
                                "utm_medium: $it".logMessage()
                                firebaseAnalytics.setUserProperty("Android_utm_medium", it)
                            }

                            uri.getQueryParameter("utm_term")?.let {
                                "utm_term: $it".logMessage()
                                firebaseAnalytics.setUserProperty("Android_utm_term", it)
                            }

                            uri.getQueryParameter("utm_content")?.let {
                                "utm_content: $it".logMessage()
                                firebaseAnalytics.setUserProperty("Android_utm_content", it)
                            }

                            uri.getQueryParameter("utm_campaign")?.let {
                                "utm_campaign: $it".logMessage()
                                firebaseAnalytics.setUserProperty("Android_utm_campaign", it)
                            }
                        } catch (e: Exception) {
                            // Errors while reading or parsing are only printed, and the connection
                            // still closes after this block.
                            e.printStackTrace()
                        }
                    }
                    // Closes the connection on every path, once the user properties have been set.
                    referrerClient?.endConnection()
                }
            })
        } catch (e: Exception) {
            // A startConnection failure also closes the client, and the preference flag stays set.
            referrerClient?.endConnection()
            e.printStackTrace()
        }
    }
}
