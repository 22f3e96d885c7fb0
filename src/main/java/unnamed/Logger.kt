package unnamed

import android.util.Log

/**
 * The app's tagged debug log (`Logger.d(tag, msg)`, `Logger.log(tag = , message = )`).
 */
object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun log(tag: String, message: String) {
        d(tag, message)
    }
}
