package unnamed

import android.util.Log

/**
 * The app's debug log.
 */
object Logger2 {
    private const val TAG = "AiWriter"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
