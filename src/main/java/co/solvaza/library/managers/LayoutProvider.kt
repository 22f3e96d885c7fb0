package co.solvaza.library.managers

import com.google.android.gms.ads.AdValue
import com.velrilia.appsflyer.AppsFlyerEventManager

/**
 * AdMob analytics: events and paid-ad revenue (revenue to AppsFlyer too), and the app version as a user property.
 */
object LayoutProvider {
    fun setAppVersion(v: String) {
        BaseEventTrackingManager.instance?.setCurrentAppVersion(v)
    }

    fun trackEvent(event: Any) = AnalyticBus.post(event)

    fun trackAdRevenue(value: AdValue, adapterClassName: String, mediator: String, adFormat: String) {
        BaseEventTrackingManager.instance?.analyzeCustomEventRevenue(value, "ad_revenue")
        AppsFlyerEventManager.instance?.trackAdRevenue(
            value.valueMicros / 1_000_000.0, value.currencyCode,
            hashMapOf("monetizationNetwork" to adapterClassName, "mediationNetwork" to mediator, "adType" to adFormat)
        )
    }
}
