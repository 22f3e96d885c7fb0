package unnamed

import android.util.Log

/**
 * The app's debug log; Logger2 and Logger3 write through it.
 */
object Logger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun d(tag: String, message: String) = log(tag, message)
}
