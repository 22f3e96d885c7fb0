/*
 * Relaunches the flexible update flow only when the info reports a developer-triggered update
 * already in progress. A newly available update is ignored. Like the other lateinit handlers,
 * appUpdateManager and activity must be set before invoke, or reading them throws.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

private class FlexibleUpdateOnResumeHandler : (AppUpdateInfo) -> Unit {
    lateinit var appUpdateManager: AppUpdateManager
    lateinit var activity: Activity

    private fun startFlexibleUpdateOnResume(appUpdateInfo: AppUpdateInfo) {
        try {
            // No allowed-type check is made here, so the in-progress state alone decides whether
            // the flow launches.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    activity,
                    InAppUpdate.getUpdateRequestCode()
                )
            }
        } catch (e: IntentSender.SendIntentException) {
            // Launch failure is printed and swallowed, leaving the activity without an update
            // flow.
            e.printStackTrace()
        }
    }

    override fun invoke(p1: AppUpdateInfo) {
        startFlexibleUpdateOnResume(p1)
    }
}
