/*
 * Deferred action that restarts rewarded-interstitial loading through the manager, passing this
 * callback.
 */
package co.solvaza.library.managers

internal class RewardedInterstitialRetryAction(
    private val manager: AdsManager,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.initAdsRewardedInterstitial(callback)
    }
}
