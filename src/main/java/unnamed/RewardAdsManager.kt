package unnamed

/**
 * Whether a rewarded ad may be offered now: the remote config turns reward ads on.
 */
object RewardAdsManager {
    fun isAvailable(): Boolean = PurchaseState2.isRewardAvailable()
}
