package unnamed

/**
 * Called when the direct store opened for a limit returns with RESULT_OK.
 */
interface DirectStoreCallback {
    fun onCallback()
}
