package unnamed

import android.util.Log

/**
 * The speech client's log: one tag, four levels (SpeechAPI's status and failures).
 */
object AppLog {
    private const val TAG = "AppLog"

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }
}
