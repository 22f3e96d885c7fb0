/*
 * Deferred action that restarts open-app ad loading through the manager with this callback.
 */
package co.solvaza.library.managers

internal class OpenAppRetryAction(
    private val manager: AdsManager,
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.initOpenAppAds(callback)
    }
}
