package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import co.solvaza.library.extension.showToast
import com.google.android.material.snackbar.Snackbar
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.services.OpenAIException
import java.io.IOException

/**
 * Puts content on the clipboard and confirms with a toast of message.
 */
fun Context.copyToClipboard(content: String, message: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), content))
    showToast(message)
}

/**
 * Shows message in a snackbar under this view.
 */
fun View.showMessage(message: CharSequence) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

/**
 * The text shown to the user for a failed request: a connection hint for network failures, the
 * server's own message for an error the server answered with, else a generic one.
 */
fun getErrorTitle(throwable: Throwable, resources: Resources): String = when (throwable) {
    is IOException -> resources.getString(R.string.check_connection_try_again)
    is OpenAIException -> throwable.message
        ?: resources.getString(R.string.unable_to_reach_server_at_the_moment_please_try_again_later)
    else -> resources.getString(R.string.unable_to_reach_server_at_the_moment_please_try_again_later)
}

/**
 * The text reported for a failed request: the failure's own message, else the shown title.
 */
fun getErrorMessage(throwable: Throwable, resources: Resources): String =
    throwable.message ?: getErrorTitle(throwable, resources)

fun <T : Parcelable> Bundle.getParcelableCompat(key: String, clazz: Class<T>): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelable(key, clazz)
    } else {
        @Suppress("DEPRECATION")
        getParcelable(key)
    }
