// Temporary: names the lead writes in main; deleted before merge.
package co.solvaza.library.managers

object LayoutProvider {
    fun setAppVersion(v: String) {}
    fun trackEvent(event: Any) {}
    fun trackAdRevenue(value: com.google.android.gms.ads.AdValue, adapterClassName: String, mediator: String, adFormat: String) {}
}

object AdTracker {
    fun track(event: Any) {}
    fun trackRevenue(ad: com.applovin.mediation.MaxAd, networkName: String, mediation: String, adFormat: String) {}
}

object RxBus {
    fun post(event: Any) {}
}
