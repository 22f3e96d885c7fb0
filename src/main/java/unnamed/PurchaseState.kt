package unnamed

/**
 * Whether a feature limit offers reward ads rather than the store.
 */
object PurchaseState {
    fun nonePurchase(): Boolean = PurchaseState2.isRewardAvailable()

    fun isRecentlyPayInHalfknap(): Boolean = PurchaseState2.isRewardAvailable()
}
