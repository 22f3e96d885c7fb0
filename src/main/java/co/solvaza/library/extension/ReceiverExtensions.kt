package co.solvaza.library.extension

/**
 * Receiver forms of library helpers whose plain forms live in ExtensionsKt and LibraryExtensionsKt.
 */

fun String.logDebug() = logDebug(this)

fun Any?.isNull() = this == null
