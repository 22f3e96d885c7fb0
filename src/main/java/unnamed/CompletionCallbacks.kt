package unnamed

/**
 * Every method has a default, so implementers override only the ones they need; onLoadResult
 * (the AdMob banner result) passes on to onFinished.
 */
interface CompletionCallbacks {
    fun onStart() {}
    fun onFinished(isSuccess: Boolean) {}
    fun onCancelled() {}
    fun onClosed() {}
    fun onLoadStarted() {}
    fun onLoadResult(isSuccess: Boolean) = onFinished(isSuccess)
    fun onAdImpression() {}
    fun onAdOpened() {}
}
