package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import co.solvaza.library.extension.getPrefs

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
}
