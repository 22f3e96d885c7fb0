/*
 * Deferred action that restarts interstitial loading through the manager, passing the given
 * callback.
 */
package co.solvaza.library.managers

internal class InterstitialRetryAction(
    private val manager: AdsManager,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.initInterstitialAds(callback)
    }
}
