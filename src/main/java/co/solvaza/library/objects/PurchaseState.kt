package co.solvaza.library.objects

/**
 * Names of the Play Developer API's product purchaseState codes.
 */
object PurchaseState {
    fun toString(code: Int): String = when (code) {
        0 -> "PURCHASED"
        1 -> "CANCELED"
        2 -> "PENDING"
        else -> "UNKNOWN"
    }
}
