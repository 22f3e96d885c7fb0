/*
 * Deferred action that restarts rewarded-ad loading through the manager with this callback.
 */
package co.solvaza.library.managers

internal class RewardRetryAction(
    private val manager: AdsManager,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.initAdsRewards(callback)
    }
}
