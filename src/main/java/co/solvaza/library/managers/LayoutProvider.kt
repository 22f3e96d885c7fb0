package co.solvaza.library.managers

import com.google.android.gms.ads.AdValue

/**
 * AdMob analytics: events and paid-ad revenue, and the app version as a user property.
 */
object LayoutProvider {
    fun setAppVersion(v: String) {
        BaseEventTrackingManager.instance?.setCurrentAppVersion(v)
    }

    fun trackEvent(event: Any) = AnalyticBus.post(event)

    fun trackAdRevenue(value: AdValue, adapterClassName: String, mediator: String, adFormat: String) {
        BaseEventTrackingManager.instance?.analyzeCustomEventRevenue(value, "ad_revenue")
    }
}
