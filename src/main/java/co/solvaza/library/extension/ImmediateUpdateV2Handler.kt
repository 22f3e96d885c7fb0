/*
 * Launches the immediate update flow for a newly available update or one already in progress,
 * provided the immediate type is allowed. Its manager and activity come through the constructor,
 * so invoke never meets unset fields. InAppUpdate.setImmediateUpdateV2 builds it and hands it to
 * the update info task as its success callback.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

internal class ImmediateUpdateV2Handler(
    private val appUpdateManager: AppUpdateManager,
    private val activity: Activity
) : (AppUpdateInfo) -> Unit {

    private fun startImmediateUpdateV2(appUpdateInfo: AppUpdateInfo) {
        try {
            // Example: UPDATE_AVAILABLE enters, but with only FLEXIBLE allowed the inner check
            // stops the launch.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        InAppUpdate.getUpdateRequestCode()
                    )
                }
            }
        } catch (e: IntentSender.SendIntentException) {
            // Only a failed launch intent is caught; it is printed and the callback ends quietly.
            e.printStackTrace()
        }
    }

    override fun invoke(p1: AppUpdateInfo) {
        startImmediateUpdateV2(p1)
    }
}
