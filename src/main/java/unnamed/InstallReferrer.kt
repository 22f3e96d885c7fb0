package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object InstallReferrer {
    /**
     * The device's id for support mails; null when the system has none.
     */
    @SuppressLint("HardwareIds")
    fun getId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
