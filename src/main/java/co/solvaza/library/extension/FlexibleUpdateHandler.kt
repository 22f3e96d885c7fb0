/*
 * Launches a flexible Play in-app update only when the info reports an available update that
 * allows the flexible type; the object serves as an update-info success callback. Both lateinit
 * fields must be assigned before invoke runs, since reading an unassigned lateinit property
 * throws.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

private class FlexibleUpdateHandler : (AppUpdateInfo) -> Unit {
    lateinit var appUpdateManager: AppUpdateManager
    lateinit var activity: Activity

    private fun startFlexibleUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            // Both checks must pass: UPDATE_AVAILABLE with FLEXIBLE disallowed, or any other
            // availability, does nothing.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    InAppUpdate.getUpdateRequestCode()
                )
            }
        } catch (e: IntentSender.SendIntentException) {
            // A failed launch is only printed, so the caller never learns that no flow started.
            e.printStackTrace()
        }
    }

    override fun invoke(p1: AppUpdateInfo) {
        startFlexibleUpdate(p1)
    }
}
