/*
 * Builds the analytics event "vulcan_in_app_purchase", mapping fixed snake_case keys to the
 * constructor fields and then adding extraInfo. Since map plus keeps the right-hand value, an
 * extraInfo key such as page_name replaces the field value.
 */
package unnamed

data class VulcanInAppPurchase(
    val pageName: String,
    val dsName: String,
    val itemName: String,
    val dsCondition: String,
    val extraInfo: Map<String, String>,
    val itemPurchase: String,
    val paymentState: String,
    val purchaseType: String,
) : AnalyticsEvent2(
    eventType = "vulcan_in_app_purchase",
    params = mapOf(
        "page_name" to pageName,
        "ds_name" to dsName,
        "item_name" to itemName,
        "ds_condition" to dsCondition,
        "item_purchase" to itemPurchase,
        "payment_state" to paymentState,
        "purchase_type" to purchaseType,
    ) + extraInfo
)
