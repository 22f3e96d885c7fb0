package co.solvaza.library.managers

import android.app.Application
import android.os.Bundle
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.extension.logDebug
import com.applovin.mediation.MaxAd
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdValue
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AnalyticsEvent2
import unnamed.RevenueEvent

/**
 * A manager class responsible for tracking analytics events with Firebase and, optionally,
 * Facebook. It also accumulates ad revenue from AdMob and AppLovin impressions and logs it
 * once it reaches a threshold, and manages user properties.
 *
 * @property app The Android application instance
 * @property firebaseAnalytics Firebase analytics instance for event tracking
 * @property facebookAnalytics Optional Facebook analytics instance
 * @property allowLogEvent Flag to control event logging
 */
open class BaseEventTrackingManager(
    private val app: Application,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val facebookAnalytics: AppEventsLogger?,
    private val allowLogEvent: Boolean
) {
    // Lazy-loaded shared preferences for storing analytics data
    val baseSharePreference by lazy {
        BaseSharePreference(app)
    }

    /**
     * Threshold for revenue events to be logged to analytics platforms.
     * Default value is 0.01
     */
    var revenueThreshold = 0.01f
        private set

    /**
     * Analyzes and tracks revenue from ad impressions for custom events
     * @param adsValue The AdValue containing revenue information
     * @param event The name of the custom event to track
     */
    fun analyzeCustomEventRevenue(adsValue: AdValue?, event: String) {
        // Each call starts its own coroutine on Dispatchers.Default and returns at once, so
        // callers never wait for the preference read or write.
        val workScope = CoroutineScope(Dispatchers.Default)
        workScope.launch {
            adsValue?.let {
                // valueMicros is in millionths of the currency unit, so 5000 micros becomes 0.005.
                val revenue = it.valueMicros.toFloat() / 1000000
                // Read and write under one lock, the write applied at once, so no impression is lost.
                synchronized(this@BaseEventTrackingManager) {
                val totalRevenue =
                    revenue + baseSharePreference.getData("REVENUE_CACHE", 0f)
                // A threshold of zero or below logs every impression on its own.
                if (totalRevenue >= revenueThreshold) {
                    val currencyCode = it.currencyCode
                    logCustomEventRevenue(
                        event,
                        totalRevenue,
                        currencyCode,
                    )
                    // The cache is cleared once the total is reported, so the same revenue is not
                    // sent again.
                    baseSharePreference.context.getPrefs().edit().putFloat("REVENUE_CACHE", 0f).apply()
                } else {
                    baseSharePreference.context.getPrefs().edit().putFloat("REVENUE_CACHE", totalRevenue).apply()
                }
                }
            }

        }

    }

    /**
     * Analyzes and tracks revenue from ad impressions for AppLovin ads
     * @param adsValue The MaxAd object containing revenue and network information
     * @param event The name of the custom event to track
     */
    fun analyzeCustomEventRevenueForApplovin(adsValue: MaxAd?, event: String) {
        val workScope = CoroutineScope(Dispatchers.Default)
        workScope.launch {
            adsValue?.let {
                val totalRevenue =
                    baseSharePreference.getData("REVENUE_CACHE", 0.0) + it.revenue
                if (totalRevenue >= revenueThreshold) {
                    logCustomEventRevenueForApplovin(
                        it,
                        totalRevenue,
                        event,
                    )
                    baseSharePreference.storeData("REVENUE_CACHE", 0f)
                } else {
                    baseSharePreference.storeData("REVENUE_CACHE", totalRevenue)
                }
            }

        }

    }

    /**
     * Logs custom revenue event to Firebase Analytics; revenue in other currencies
     * is sent as a [RevenueEvent] through [logEvent]
     * @param event Event name
     * @param currentRevenue Revenue amount
     * @param currencyCode Currency code (e.g., "USD")
     */
    private fun logCustomEventRevenue(event: String, currentRevenue: Float, currencyCode: String) {
        val workScope = CoroutineScope(Dispatchers.Default)
        workScope.launch {
            // The USD branch goes straight to Firebase and ignores allowLogEvent. Other currencies
            // go through logEvent and are dropped when logging is disabled.
            if (currencyCode == "USD") {
                val bundle = Bundle()
                bundle.putString("currency", currencyCode)
                bundle.putDouble("value", currentRevenue.toDouble())
                firebaseAnalytics.logEvent(event, bundle)
            } else {
                logEvent(
                    RevenueEvent(
                        currencyCode = currencyCode,
                        value = currentRevenue
                    )
                )
            }
        }

    }

    /**
     * Logs custom revenue event for AppLovin ads
     * @param impressionData AppLovin ad impression data
     * @param revenue Revenue amount
     * @param event Event name
     */
    private fun logCustomEventRevenueForApplovin(
        impressionData: MaxAd, revenue: Double, event: String
    ) {
        val workScope = CoroutineScope(Dispatchers.Default)
        workScope.launch {
            val bundle = Bundle()
            bundle.putString("ad_platform", "appLovin")
            bundle.putString("ad_source", impressionData.networkName)
            bundle.putString("ad_format", impressionData.format.label)
            bundle.putString("ad_unit_name", impressionData.adUnitId)
            bundle.putDouble("value", revenue)
            // The currency is always sent as USD here, whatever the network.
            bundle.putString("currency", "USD")
            firebaseAnalytics.logEvent(event, bundle)
        }

    }

    /**
     * Logs a custom analytics event to Firebase and optionally Facebook,
     * only when event logging is allowed
     * @param event The AnalyticsEvent2 object containing event details
     */
    fun logEvent(event: AnalyticsEvent2) {
        val workScope = CoroutineScope(Dispatchers.Default)
        workScope.launch {
            // When logging is disabled, nothing reaches Firebase or Facebook from this method.
            if (allowLogEvent) {
                val bundle = Bundle()
                // Every parameter value is put as a string, so numeric values arrive as text.
                event.params().forEach {
                    logDebug("firebase ${event.name()} - ${it.key} - ${it.value}")
                    bundle.putString(it.key, it.value)
                }
                firebaseAnalytics.logEvent(event.name(), bundle)

                // Facebook gets a separate bundle with the same parameters. It is skipped when no
                // logger was supplied.
                facebookAnalytics?.let {
                    val facebookBundle = Bundle()
                    event.params().forEach {
                        logDebug("facebook ${event.name()} - ${it.key} - ${it.value}")
                        facebookBundle.putString(it.key, it.value)
                    }
                    it.logEvent(event.name(), facebookBundle)
                }
            }
        }
    }

    /**
     * Sets the current app version as a user property in Firebase
     * @param currentAppVersion Version string of the app
     */
    fun setCurrentAppVersion(currentAppVersion: String) {
        logDebug("current_app_version: $currentAppVersion")
        firebaseAnalytics.setUserProperty("current_app_version", currentAppVersion)
    }

    /**
     * Sets the user ID in Firebase Analytics
     * @param userId Unique identifier for the user
     */
    fun setUserId(userId: String) {
        firebaseAnalytics.setUserId(userId)
    }

    /**
     * Sets the user's segment name as a property in Firebase
     * @param userSegmentName Name of the user's segment
     */
    fun setUserSegmentName(userSegmentName: String) {
        logDebug("user_segment_name: $userSegmentName")
        firebaseAnalytics.setUserProperty("user_segment_name", userSegmentName)
    }

    /**
     * Replaces the revenue threshold used before revenue events are logged
     * @param newThreshold New threshold value
     */
    fun updateRevenueThreshold(newThreshold: Float) {
        // This only affects later comparisons. A total already cached is kept and checked against
        // the new value on the next impression.
        revenueThreshold = newThreshold
    }

    /**
     * instance stays null until initialize runs, and each call to initialize replaces the previous
     * manager.
     */
    companion object {
        // Singleton instance holder
        var instance: BaseEventTrackingManager? = null

        /**
         * Initializes the singleton instance of BaseEventTrackingManager
         */
        fun initialize(
            app: Application,
            firebaseAnalytics: FirebaseAnalytics,
            facebookAnalytics: AppEventsLogger?,
            allowLogEvent: Boolean
        ) {
            instance = BaseEventTrackingManager(
                app,
                firebaseAnalytics,
                facebookAnalytics,
                allowLogEvent
            )
        }
    }
}
