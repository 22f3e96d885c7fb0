package co.solvaza.library.managers

import com.applovin.mediation.MaxAd

/**
 * AppLovin MAX analytics: events and ad revenue.
 */
object AdTracker {
    fun track(event: Any) = AnalyticBus.post(event)

    fun trackRevenue(ad: MaxAd, networkName: String, mediation: String, adFormat: String) {
        BaseEventTrackingManager.instance?.analyzeCustomEventRevenueForApplovin(ad, "ad_revenue")
    }
}
