// Temporary: names the lead writes in main; deleted before merge.
package co.solvaza.library.extension

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Job

fun logDebug(msg: String) { Log.d("CUSTOM_LOG", msg) }
@JvmName("logDebugExt")
fun String.logDebug() { Log.d("CUSTOM_LOG", this) }
fun String.printLog() { Log.d("CUSTOM_LOG", this) }
fun ensureNetworkOrReload(context: Context?): Boolean = true
var reloadJob: Job? = null
