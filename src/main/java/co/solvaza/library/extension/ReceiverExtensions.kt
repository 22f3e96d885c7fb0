package co.solvaza.library.extension

/**
 * Receiver forms of library helpers whose plain forms live in ExtensionsKt and LibraryExtensionsKt.
 */

import android.util.Log

fun String.logDebug() {
    Log.d("CUSTOM_LOG", this)
}

fun Any?.isNull() = this == null
