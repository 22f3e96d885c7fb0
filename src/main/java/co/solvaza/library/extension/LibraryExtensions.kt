@file:JvmName("LibraryExtensionsKt")

package co.solvaza.library.extension

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.Job

/**
 * The library's log and helper calls in the forms its callers use; the plain and receiver forms
 * live in separate files so their JVM signatures don't clash.
 */
private const val TAG = "CUSTOM_LOG"

fun logMessage(msg: String, tag: String = TAG) = msg.logMessage(tag)

fun logDebug(msg: String) {
    Log.d(TAG, msg)
}

fun logInfo(msg: String) {
    Log.i(TAG, msg)
}

fun String.printLog() = logDebug(this)

fun hasAllPermissions(context: Context, permissions: List<String>): Boolean =
    context.isAllPermissionGranted(permissions)

fun String.fromHtml2(): CharSequence? = fromHtml()

fun Context.vibrateWithDefaults() = vibrate()

fun sharedPreferences(context: Context): SharedPreferences = context.getPrefs()

// The reload loop, so that a purchase can cancel it.
fun flowReloadDataJob(): Job? = reloadJob

fun <T> castTo(value: Any?): T = value.castTo()

fun getPackageInfoOrNull(context: Context) = context.getPackageInfoOrNull()

// The support e-mail to the given address and subject, with the default title and footer.
fun sendSupportEmailWithDefaults(activity: Activity, to: String, subject: String): Boolean =
    activity.sendSupportEmail(supportMail = to, subject = subject)
