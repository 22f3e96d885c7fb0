package unnamed

import co.solvaza.library.objects.TypeAds
import co.solvaza.library.objects.TypeAdsSupplier

class AdLoadFailEvent(val adFormat: TypeAds, val referenceId: String, val message: String) : AnalyticsEvent2(
    "ad_load_fail", mapOf("ad_format" to adFormat.name, "reference_id" to referenceId, "message" to message)
)

class AdErrorEvent(
    val supplier: TypeAdsSupplier = TypeAdsSupplier.MAX,
    val typeAds: TypeAds,
    val errorMessage: String,
    val adUnitId: String
) : AnalyticsEvent2(
    "ad_error", mapOf(
        "supplier" to supplier.name, "ad_format" to typeAds.name, "message" to errorMessage, "ad_unit_id" to adUnitId
    )
)

class BannerImpressionEvent(val screenName: String, val referenceId: String) :
    AnalyticsEvent2("banner_impression", mapOf("screen_name" to screenName, "reference_id" to referenceId))

class BannerAdEvent(val pageName: String, val info: Map<String, String>) :
    AnalyticsEvent2("banner_ad", info + ("page_name" to pageName))

/** Extra values sent with a banner's events. */
class BannerTrackingInfo(val adId: String = "") {
    fun trackingInfo(): Map<String, String> = mapOf("ad_id" to adId)
}

typealias BannerExtraTrackingInfo = BannerTrackingInfo

class RevenueEvent(val currencyCode: String, val value: Float) :
    AnalyticsEvent2("ad_revenue", mapOf("currency" to currencyCode, "value" to value.toString()))
