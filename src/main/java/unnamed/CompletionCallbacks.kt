package unnamed

/**
 * All methods default to no-ops, so implementers override only the ones they need.
 */
interface CompletionCallbacks {
    fun onStart() {}
    fun onFinished(isSuccess: Boolean) {}
    fun onCancelled() {}
    fun onClosed() {}
}
