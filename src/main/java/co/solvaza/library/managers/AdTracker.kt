package co.solvaza.library.managers

import com.applovin.mediation.MaxAd
import com.velrilia.appsflyer.AppsFlyerEventManager

/**
 * AppLovin MAX analytics: events and ad revenue (revenue to AppsFlyer too, in USD as MAX reports it).
 */
object AdTracker {
    fun track(event: Any) = AnalyticBus.post(event)

    fun trackRevenue(ad: MaxAd, networkName: String, mediation: String, adFormat: String) {
        BaseEventTrackingManager.instance?.analyzeCustomEventRevenueForApplovin(ad, "ad_revenue")
        AppsFlyerEventManager.instance?.trackAdRevenue(
            ad.revenue, "USD", hashMapOf("monetizationNetwork" to networkName, "mediationNetwork" to mediation, "adType" to adFormat)
        )
    }
}
