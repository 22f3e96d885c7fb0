/*
 * Builds a Material alert but does not show it; the caller shows the returned dialog. Tapping OK
 * opens this app's page in the system settings.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solrilin.ai.writer.R

/**
 * The dialog shown when a needed permission was denied for good: it leads to the app's settings.
 */
object DialogHelper {
    fun createPermissionDialog(context: Context): AlertDialog =
        MaterialAlertDialogBuilder(context, R.style.AlertDialogThemeNormal)
            .setTitle(context.getString(R.string.permission_necessary))
            .setMessage(context.getString(R.string.allow_application_to_access_this_device_permission))
            .setCancelable(true)
            .setPositiveButton(context.getString(R.string.ok).uppercase()) { dialog, _ ->
                try {
                    // The package URI narrows ACTION_APPLICATION_DETAILS_SETTINGS to this app's
                    // page rather than a general screen.
                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    })
                } catch (e: Exception) {
                    // Any exception from starting the settings screen is swallowed, and the dialog
                    // is simply dismissed.
                    dialog.dismiss()
                }
            }
            .create()
}
