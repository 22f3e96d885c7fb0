package unnamed

/**
 * The app's debug log under one tag, written through Logger.
 */
object Logger2 {
    private const val TAG = "AiWriter"

    fun log(msg: String) {
        Logger.log(TAG, msg)
    }
}
