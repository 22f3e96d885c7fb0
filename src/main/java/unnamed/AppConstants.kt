/*
 * Groups shared constants: a lifetime in days with its key, two policy links, keys for order,
 * trial and tracking values, an order id parameter name and small counts.
 */
package unnamed

object AppConstants {
    const val lifetimeDays = 35L
    const val lifetimeKey = "lifetime"

    const val privacyPolicyUrl = "http://app.example/privacy-policy/"
    const val termsOfUseUrl = "http://app.example/terms-of-use/"
    const val verifySuccessOrderIdKey = "verify_success_order_id"
    const val vulcanOrderIdKey = "vulcan_orderID"
    const val trialTokenKey = "trial_token"
    const val trackingParamKey = "string_tracking_param"

    const val orderIdParam = "orderId"

    const val maxItems = 2
    const val minItems = 2
    const val retryCount = 2

    const val sampleCount = 2
}
