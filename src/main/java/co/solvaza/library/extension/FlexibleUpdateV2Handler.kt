/*
 * Launches a flexible update flow for either a newly available update or one already in progress,
 * the two cases the separate flexible handlers check one each. Manager and activity arrive through
 * the constructor, so nothing can be left unset before invoke. InAppUpdate.setFlexibleUpdateV2
 * creates it and attaches it to the update info task.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

internal class FlexibleUpdateV2Handler(
    private val appUpdateManager: AppUpdateManager,
    private val activity: Activity
) : (AppUpdateInfo) -> Unit {

    private fun startFlexibleUpdateV2(appUpdateInfo: AppUpdateInfo) {
        try {
            // Example: DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS passes this test and then still
            // needs FLEXIBLE allowed; UPDATE_NOT_AVAILABLE stops here.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // The flexible flow is started only when the flexible type is allowed
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.FLEXIBLE,
                        activity,
                        InAppUpdate.getUpdateRequestCode()
                    )
                }
            }
        } catch (e: IntentSender.SendIntentException) {
            // Only a failed launch intent is caught; it is printed and the callback returns
            // normally.
            e.printStackTrace()
        }
    }

    override fun invoke(p1: AppUpdateInfo) {
        startFlexibleUpdateV2(p1)
    }
}
