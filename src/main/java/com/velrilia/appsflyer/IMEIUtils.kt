/*
 * Reads the device's ANDROID_ID setting and returns it uppercased, or null.
 */
package com.velrilia.appsflyer

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import java.util.Locale

object IMEIUtils {

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        var deviceUniqueIdentifier: String? = null
        try {
            deviceUniqueIdentifier =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            deviceUniqueIdentifier = deviceUniqueIdentifier?.uppercase(Locale.getDefault())
        } catch (e: Exception) {
        }
        // Stays null when the setting is absent or reading it throws, since the exception is
        // swallowed.
        return deviceUniqueIdentifier
    }
}
