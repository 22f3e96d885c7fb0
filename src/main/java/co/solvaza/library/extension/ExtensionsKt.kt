/*
 * Top-level and extension helpers for Context, View and Activity: keyboard control, toasts, JSON
 * through a Gson that skips GsonExclude and GsonIgnore members, network and permission checks,
 * force-update rules, intents for URIs, the store and support mail, vibration, and an error
 * dialog. Several helpers catch their own exceptions and route them through logError, which
 * records them in Crashlytics, while setCrashlyticsKey writes breadcrumbs the same way.
 * showErrorDialog stores its dialog in the top-level currentDialog so dismissDialog can close it
 * later, and the dialog's dismiss listener clears that reference only when it still points to the
 * same dialog.
 */
@file:JvmName("ExtensionsKt")

package co.solvaza.library.extension

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.RequiresPermission
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import co.solvaza.library.common.R
import co.solvaza.library.managers.ImprovedDateTypeAdapter
import co.solvaza.library.objects.ForceUpdateModel
import co.solvaza.library.objects.TypeForceUpdate

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.joda.time.Period

import unnamed.AppConstants
import unnamed.GsonExclude
import unnamed.GsonIgnore
import unnamed.InstallReferrer
import unnamed.SupportData

/**
 * Returns msg itself because apply yields its receiver, so the call can be chained after showing a
 * short toast.
 */
fun Context.showToast(msg: String) = msg.apply {
    Toast.makeText(this@showToast, msg, Toast.LENGTH_SHORT).show()
}

fun View.showKeyboard() {
    // Posted to the view's message queue, so the focus and IME request run after work already
    // pending on the UI thread instead of inline.
    post {
        showKeyboardNow()
    }
}

fun View.hideKeyboard() {
    post {
        hideKeyboardNow()
    }
}

fun View.hideKeyboardNow() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so any view in the window can close the keyboard, not only
    // the focused one.
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

fun View.showKeyboardNow() {
    // Focus comes first because the IME attaches to the focused view; SHOW_IMPLICIT marks the
    // request as not directly asked for by the user.
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun Date.formatDate(format: String): String {
    // Locale.ROOT keeps digits and names independent of the device locale, and a new
    // SimpleDateFormat per call avoids sharing that non-thread-safe class.
    return SimpleDateFormat(format, Locale.ROOT).format(this)
}

fun Any.toJson(): String {
    return try {
        // Each call builds a fresh Gson through createGson, so nulls are written and annotated
        // members skipped; on any exception the result is an empty string, not null.
        createGson().toJson(this)
    } catch (e: Exception) {
        logError(e)
        ""
    }
}

fun Application.isNetworkConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE).castTo<ConnectivityManager>()
    // No active network means false. Otherwise the network must report a cellular or Wi-Fi
    // transport, so an Ethernet-only connection also yields false.
    val network = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(network)
    return capabilities?.run {
        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    } ?: false
}

fun Context.isAllPermissionGranted(list: List<String>): Boolean {
    // Checks each permission for the calling process or this app; an empty list returns true
    // because all is vacuously true.
    return list.all { checkCallingOrSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}

fun isNull(item: Any?) = item == null

/**
 * The package name is the file name, so every caller of getPrefs shares one private preferences
 * file.
 */
fun Context.getPrefs(): SharedPreferences = this.getSharedPreferences(
    this.packageName,
    Context.MODE_PRIVATE
)

// Calls the static inflate(LayoutInflater) of the given binding class.
fun <T> inflateBinding(inflater: LayoutInflater, clazz: Class<T>): T? {
    // The receiver of invoke is null because inflate is static; getMethod throws
    // NoSuchMethodException when clazz has no public inflate(LayoutInflater).
    return clazz.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)?.castTo<T>()
}

fun Context.getColorCompat(colorRes: Int) : Int = ContextCompat.getColor(this, colorRes)

/**
 * Decides whether the given installed version must update, using the rule named in data.type; any
 * failure leaves the answer false.
 */
fun shouldForceUpdate(data: ForceUpdateModel, version: Int): Boolean {
    var shouldForce = false

    try {
        // An empty type defaults to TO, and the name is upper-cased before valueOf, so an unknown
        // name throws and the result stays false. Example with version 12: TO with data.version 13
        // forces; FROM_TO with version 10 and endVersion 15 forces because both bounds are
        // exclusive, but endVersion 12 does not; LIKE forces only when data.version is exactly 12.
        shouldForce = when (TypeForceUpdate.valueOf(data.type.ifEmpty { TypeForceUpdate.TO.name }.uppercase())) {
            TypeForceUpdate.TO -> data.version > version

            TypeForceUpdate.FROM_TO -> data.version < version && data.endVersion > version

            TypeForceUpdate.LIKE -> data.version == version
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return shouldForce
}

// Unchecked cast to the requested type.
@Suppress("UNCHECKED_CAST")
fun <T> Any?.castTo(): T {
    // T is erased here, so no check runs at this line; a wrong type fails with ClassCastException
    // only where the caller uses the result as a concrete type.
    return this as T
}

fun Context.getPackageInfoOrNull(): PackageInfo? {
    return try {
        packageManager.getPackageInfo(packageName, 0)
    } catch (e: Exception) {
        // Returns null instead of throwing when the lookup fails, after logging the exception.
        logError(e)
        return null
    }
}

fun Context.getAppLabel(): String {
    val stringRes = this.applicationInfo.labelRes
    // labelRes is 0 when the manifest label is a literal string, in which case nonLocalizedLabel
    // carries that text.
    return if (stringRes == 0) applicationInfo.nonLocalizedLabel.toString() else getString(stringRes)
}

fun createGson(): Gson {
    // serializeNulls writes null fields as JSON null, and Dates in both directions go through
    // ImprovedDateTypeAdapter.
    val builder = GsonBuilder()
        .serializeNulls()
        .registerTypeAdapter(Date::class.java, ImprovedDateTypeAdapter())

    val excludeStrategy = object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            return f.getAnnotation(GsonExclude::class.java) != null
                || f.getAnnotation(GsonIgnore::class.java) != null
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return clazz.getAnnotation(GsonExclude::class.java) != null
                || clazz.getAnnotation(GsonIgnore::class.java) != null
        }
    }
    // The same strategy is added for writing and reading, so a field or class annotated
    // GsonExclude or GsonIgnore is neither serialized nor filled from JSON.
    builder.addSerializationExclusionStrategy(excludeStrategy)
        .addDeserializationExclusionStrategy(excludeStrategy)
    return builder.create()
}

fun runOnMainThread(callback: () -> Unit) {
    // Always posts, even when already on the main thread, so callback runs on a later turn of the
    // main looper and never inline.
    Handler(Looper.getMainLooper())
        .post(Runnable {
            callback.invoke()
        })
}

fun Context.openUri(uri: Uri, onFailed: (() -> Unit)?) {
    try {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an
        // Application.
        val intent = Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception, including no app handling the URI, runs onFailed when one is given.
        onFailed?.invoke()
    }
}

fun Context.openInPlayStore(url: String) {
    // url is tried first; if it cannot be opened, the fallback opens the store page for this app's
    // own package, not for url.
    openUri(
        Uri.parse(url),
    ) {
        openUri(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName), null)
    }
}

private fun Context.buildSupportSubject(): String {
    return getString(
        R.string.default_send_mail_subject_format,
        getAppLabel(),
    )
}

private fun Context.buildSupportFooter(): String {
    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
    val osVersion = Build.VERSION.RELEASE
    // The last argument is the install referrer id, or the literal text IMEI when that id is null;
    // getPackageInfo here is not wrapped in a try.
    return getString(
        R.string.default_send_mail_footer_format,
        getAppLabel(),
        versionName,
        packageName,
        osVersion,
        InstallReferrer.getId(this) ?: "IMEI",
    )
}

/**
 * Default arguments are evaluated in order on this Activity, so the subject and footer builders
 * run only when the caller omits them.
 */
fun Activity.sendSupportEmail(
    supportMail: String = getString(R.string.default_support_email),
    title: String = getString(R.string.default_send_mail_title),
    subject: String = buildSupportSubject(),
    footer: String = buildSupportFooter(),
    supportData: SupportData? = null,
): Boolean {
    try {
        // ACTION_SENDTO with a bare mailto URI limits the chooser to mail apps; the leading
        // newlines leave room for the user to type above the footer.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(supportMail))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n" + footer)
        }

        startActivity(Intent.createChooser(intent, title))
        // Runs only after the chooser started, and uses a plain Gson, so exclusion annotations do
        // not apply; a null supportData serializes as the text null.
        setCrashlyticsKey(
            "Support_data",
            "Support data : $subject ||| ${Gson().toJson(supportData)} ||| $footer",
        )

        return true
    } catch (e: ActivityNotFoundException) {
        // Only ActivityNotFoundException turns into false; any other exception propagates to the
        // caller.
        return false
    }
}

fun Context.openUrlWithChooser(url: String, urlTitle: String) {
    val i = Intent(Intent.ACTION_VIEW)
    i.data = Uri.parse(url)
    // The flag is set on the chooser intent, the one actually started, so this works from a
    // non-Activity context.
    startActivity(Intent.createChooser(i, urlTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

@RequiresPermission(allOf = [Manifest.permission.VIBRATE])
fun Context.vibrate(patterns: Array<Long> = arrayOf(AppConstants.lifetimeDays)) {
    try {
        val s = getSystemService(Context.VIBRATOR_SERVICE)
        val vibrator: Vibrator = s as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Several values are played once as a waveform of alternating off and on durations in
            // milliseconds, starting with off; a single value is one vibration of that length.
            if (patterns.size > 1)
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        patterns.toLongArray(),
                        VibrationEffect.DEFAULT_AMPLITUDE,
                    ),
                )
            else if (patterns.size == 1)
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        patterns[0],
                        VibrationEffect.DEFAULT_AMPLITUDE,
                    ),
                )
        } else {
            if (patterns.size > 1)
                vibrator.vibrate(
                    patterns.toLongArray(),
                    -1,
                )
            else if (patterns.size == 1)
                vibrator.vibrate(
                    patterns[0],
                )
        }
    } catch (ignored: Exception) {
    }
}

fun cancelNotification(context: Context) {
    try {
        val s = context.getSystemService(Context.NOTIFICATION_SERVICE)
        val notificationManager: NotificationManager = s as NotificationManager
        val minItems: Int = AppConstants.minItems
        // Cancels the notification whose id is AppConstants.minItems.
        notificationManager.cancel(minItems)
    } catch (e: Exception) {
        e.fillInStackTrace()
    }
}

fun AppCompatImageView.setImageTint(context: Context, colorId: Int, parse: Boolean) {
    if (parse)
        // With parse true, colorId is a color resource that gets resolved; with false, it is
        // already an ARGB color. SRC_ATOP tints only the drawable's opaque pixels.
        setColorFilter(context.getColorCompat(colorId), android.graphics.PorterDuff.Mode.SRC_ATOP)
    else
        setColorFilter(colorId, android.graphics.PorterDuff.Mode.SRC_ATOP)
}

// Intentionally does nothing.
fun String.logMessage(tag: String = "CUSTOM_LOG") {
}

/**
 * Holds the dialog from the latest showErrorDialog call; a new call replaces the reference without
 * dismissing the old dialog.
 */
var currentDialog: Dialog? = null

fun dismissDialog(activity: Activity) {
    // Skips dismissal for a finishing or destroyed activity; otherwise dismisses currentDialog
    // whichever activity created it.
    if (!activity.isFinishing && !activity.isDestroyed) {
        currentDialog?.dismiss()
    }
}

fun String.fromHtml(): Spanned {
    // Legacy mode separates block elements such as paragraphs with two newlines.
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

fun setCrashlyticsKey(key: String, value: String) {
    try {
        "CustomKey: $key = $value".logMessage()
        // Written as a Crashlytics log line, not a custom key, so it appears among the breadcrumbs
        // of the next report; exceptions from Crashlytics are caught.
        FirebaseCrashlytics.getInstance().log("$key  = $value")
    } catch (e: Exception) {
        "Error: ${e.message}".logMessage()
    }
}

fun logError(e: Exception) {
    "Error: ${e.message}".logMessage()
    e.printStackTrace()
    try {
        // Recorded as a non-fatal; a failure here is caught so logError itself does not throw
        // inside a caller's catch block.
        FirebaseCrashlytics.getInstance().recordException(e)
    } catch (e: Exception) {
        "Error: ${e.message}".logMessage()
    }
}

fun String.shouldShowInterstitial(interstitialTriggerTime: Pair<Long, List<String>>?, lastShowTime: Long): Boolean {
    // The receiver is a trigger name looked up in the pair's list; a null pair means timeout 0 and
    // an empty list, so the result is false.
    val (timeout, list) = interstitialTriggerTime ?: (0L to emptyList())
    val isPassTimeout = System.currentTimeMillis() - lastShowTime > timeout
    // Example: timeout 60000, lastShowTime 100000, now 170000 gives 70000 > 60000, so the result
    // is true if the list holds the receiver; at now 160000 the gap equals the timeout and it is
    // false.
    return isPassTimeout && list.contains(this)
}

fun View.setDisabledInvisible(invisible: Boolean) {
    if (invisible) {
        // INVISIBLE keeps the view's layout space, unlike GONE, so the surrounding layout does not
        // shift.
        this.visibility = View.INVISIBLE
        this.isEnabled = false
    } else {
        this.visibility = View.VISIBLE
        this.isEnabled = true
    }
}

/**
 * Parses an ISO-8601 period and lists non-zero units in the order days, weeks, months, years, with
 * no number for a count of 1. Example: P1Y2M gives 2 Months Year, and P3W gives 3 Weeks. Hours and
 * smaller units are dropped; empty or unparsable input yields an empty string.
 */
fun formatPeriod(period: String): String {
    if (period == "") return ""
    try {
        val period = Period.parse(period)
        return StringBuilder().run {
            append(
                when (val it = period.days) {
                    0 -> ""
                    1 -> "Day "
                    else -> "$it Days "
                },
            )
            append(
                when (val it = period.weeks) {
                    0 -> ""
                    1 -> "Week "
                    else -> "$it Weeks "
                },
            )
            append(
                when (val it = period.months) {
                    0 -> ""
                    1 -> "Month "
                    else -> "$it Months "
                },
            )
            append(
                when (val it = period.years) {
                    0 -> ""
                    1 -> "Year "
                    else -> "$it Years "
                },
            )
            toString().trim()
        }
    } catch (e: Exception) {
        logError(e)
        return ""
    }
}

/**
 * These three adapters run the optional callback; the DialogInterface and button index are
 * accepted but not used.
 */
fun onNegativeClick(function: (() -> Unit)?, di: DialogInterface, i: Int) {
    if (function != null) {
        function.invoke()
    }
}

fun onDialogCancelled(function: (() -> Unit)?, di: DialogInterface) {
    if (function != null) {
        function.invoke()
    }
}

fun onDialogDismissed(function: (() -> Unit)?, di: DialogInterface) {
    if (function != null) {
        function.invoke()
    }
}

fun showErrorDialog(activity: Activity, onDismiss: (() -> Unit)?) {
    activity.run {
        // invoked lives in this call's closure, so each dialog gets its own guard; a close click
        // followed by the dismiss it triggers reaches onDismiss only once.
        var invoked = false
        val once: (() -> Unit)? = onDismiss?.let { f -> { if (!invoked) { invoked = true; f() } } }
        currentDialog =
            AlertDialog
                .Builder(this)
                .apply {
                    setIcon(co.solvaza.library.common.R.drawable.ic_warning)
                    setTitle(getString(co.solvaza.library.common.R.string.string_title_oops))
                    setMessage(getString(co.solvaza.library.common.R.string.string_content_error))
                    // onDismiss is wired to close, cancel and dismiss, but a single close
                    // invokes it only once.
                    setNegativeButton(
                        getString(co.solvaza.library.common.R.string.string_close),
                        { di: DialogInterface, i ->
                            onNegativeClick(
                                once,
                                di,
                                i,
                            )
                        },
                    )
                        .setOnCancelListener { di ->
                            onDialogCancelled(
                                once,
                                di,
                            )
                        }
                        .setOnDismissListener { di ->
                            if (currentDialog === di) currentDialog = null
                            // The identity check above keeps a newer dialog's reference when an
                            // older dialog is dismissed later.
                            onDialogDismissed(once, di)
                        }
                }
            .create()

        currentDialog?.show()
    }
}
