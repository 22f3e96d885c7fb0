/*
 * Deferred action that reports onFinished(false) to the optional callbacks when invoked.
 */
package co.solvaza.library.managers

import unnamed.CompletionCallbacks

internal class BannerRefreshNextAction(private val callbacks: CompletionCallbacks?) : () -> Unit {
    override fun invoke() {
        callbacks?.onFinished(false)
    }
}
