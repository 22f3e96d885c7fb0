/*
 * Defines analytics event types as AnalyticsEvent subclasses. Each fixes an event name and
 * flattens its arguments into a string map; the status event turns its counts and enum names into
 * strings.
 */
package unnamed

import co.solvaza.library.objects.StatusFirebaseDS
import co.solvaza.library.objects.StatusStoreDS

/**
 * The direct store's analytics events.
 */
class AppLaunchEvent(remoteConfigLoaded: Boolean) :
    AnalyticsEvent("app_launch", mapOf("remote_config_loaded" to remoteConfigLoaded.toString()))

/**
 * The source entry is added last, so it replaces any "source" key already present in extraData.
 */
class DsImpEvent(source: String, extraData: Map<String, String>) :
    AnalyticsEvent("ds_impression", extraData + mapOf("source" to source))

/**
 * As with the impression event, the given source wins over a source key in extraData.
 */
class DsCloseEvent(source: String, extraData: Map<String, String>) :
    AnalyticsEvent("ds_close", extraData + mapOf("source" to source))

/**
 * What a direct store showed against what was configured and loaded.
 */
class DirectStoreStatus(
    configured: Int,
    iapItems: Int,
    showing: Int,
    products: Int,
    statusFirebase: StatusFirebaseDS,
    statusStore: StatusStoreDS,
    dsCondition: String
) : AnalyticsEvent(
    "ds_status",
    mapOf(
        "configured" to configured.toString(),
        "iap_items" to iapItems.toString(),
        "showing" to showing.toString(),
        "products" to products.toString(),
        "status_firebase" to statusFirebase.name,
        "status_store" to statusStore.name,
        "ds_condition" to dsCondition
    )
)
