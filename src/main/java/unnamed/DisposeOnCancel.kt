/*
 * Cancellation handler that disposes the given handle, whatever the cancellation cause.
 */
package unnamed

class DisposeOnCancel(private val handle: DisposableHandle) : CancelHandler() {
    override fun invoke(cause: Throwable?) = onCancellation(cause)

    override fun onCancellation(cause: Throwable?) {
        handle.dispose()
    }
}
