package co.solvaza.library.objects

/**
 * Stages of the billing connection and of the product and purchase queries.
 */
enum class BillingStatus {
    CONNECTED, CONNECT_FAIL, LOADING, LOAD_PRODUCT_FAIL, LOAD_PRODUCT_SUCCESS,
    LOAD_PURCHASE_FAIL, LOAD_PURCHASE_SUCCESS, STOP, STOP_CONNECT
}
