/*
 * Reads the Play install referrer and stores the raw string in preferences under REFERRER_KEY,
 * where getReferrer reads it. Each query parameter value is then handed to onNext, and failures go
 * to onError. getId reads the system's ANDROID_ID.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.Settings
import co.solvaza.library.extension.getPrefs
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object InstallReferrer {
    /**
     * The device's id for support mails; null when the system has none.
     */
    @SuppressLint("HardwareIds")
    fun getId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    /**
     * The install referrer kept by the last referrer fetch; null before any.
     */
    fun getReferrer(context: Context): String? =
        context.getPrefs().getString(REFERRER_KEY, null)

    const val REFERRER_KEY = "INSTALL_REFERRER"

    /**
     * Each call makes a new Client bound to the application context, so no activity is held.
     */
    fun getInstance(context: Context): Client = Client(context.applicationContext)

    /** Reads the Play install referrer once and hands on each of its parameter values. */
    class Client(private val context: Context) {
        fun fetchReferrer(onNext: ResultConsumer<String>, onError: ResultConsumer<Throwable>) {
            // A fresh Play client for each fetch; it is closed in the setup callback.
            val client = InstallReferrerClient.newBuilder(context).build()
            try {
                client.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        try {
                            // Any response other than OK throws here and goes to onError, which
                            // also skips the save.
                            check(responseCode == InstallReferrerClient.InstallReferrerResponse.OK) { "install referrer response $responseCode" }
                            val referrer = client.installReferrer.installReferrer
                            context.getPrefs().edit().putString(REFERRER_KEY, referrer).apply()
                            // Prefixing "?" lets Uri parse the referrer as a query string. For
                            // example, a=1&b=2 passes 1 and then 2 to onNext; values that come
                            // back null are skipped.
                            val uri = Uri.parse("?$referrer")
                            uri.queryParameterNames.forEach { name -> uri.getQueryParameter(name)?.let(onNext::accept) }
                        } catch (e: Exception) {
                            onError.accept(e)
                        }
                        // Runs after both success and failure, because the catch above does not
                        // rethrow.
                        client.endConnection()
                    }

                    // A dropped connection is ignored: nothing is retried and neither callback
                    // runs.
                    override fun onInstallReferrerServiceDisconnected() {}
                })
            } catch (e: Exception) {
                // Catches failures thrown while starting the connection; errors inside the
                // callback are handled there.
                onError.accept(e)
            }
        }
    }
}
