package co.solvaza.library.objects

/**
 * Names of the Play Developer API's purchaseType codes; a normal purchase has none.
 */
object PurchaseType {
    fun toString(code: Int): String = when (code) {
        0 -> "TEST"
        1 -> "PROMO"
        2 -> "REWARDED"
        else -> "NORMAL"
    }
}
