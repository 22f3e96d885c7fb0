package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * The app's logs, and the copy-to-clipboard action of its result screens.
 */
object AppLogger {
    private const val TAG = "AiWriter"

    fun log(context: Context?, message: String) {
        Log.d(TAG, "${context?.javaClass?.simpleName}: $message")
    }

    fun log(tag: String, message: String) = Logger.log(tag, message)

    fun debug(tag: String, message: String) = Logger.log(tag, message)

    fun logException(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    // Copies text and tells the user so with the given message.
    fun copyToClipboard(fragment: Fragment, text: String, message: String) {
        val context = fragment.context ?: return
        context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(TAG, text))
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Debug log of state-flow values.
 */
object DebugLogger {
    fun log(tag: String, message: String) = AppLogger.debug(tag, message)
}
