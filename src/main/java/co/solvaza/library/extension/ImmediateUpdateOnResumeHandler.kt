/*
 * Relaunches the immediate update flow only when the info reports a developer-triggered update
 * already in progress. A newly available update is ignored. Its lateinit manager and activity must
 * be set before invoke runs, or the first access throws.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

private class ImmediateUpdateOnResumeHandler : (AppUpdateInfo) -> Unit {
    lateinit var appUpdateManager: AppUpdateManager
    lateinit var activity: Activity

    private fun startImmediateUpdateOnResume(appUpdateInfo: AppUpdateInfo) {
        try {
            // No check that IMMEDIATE is allowed; the in-progress state alone triggers the launch.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    InAppUpdate.getUpdateRequestCode()
                )
            }
        } catch (e: IntentSender.SendIntentException) {
            // Printed and swallowed, so the caller cannot tell that the relaunch failed.
            e.printStackTrace()
        }
    }

    override fun invoke(p1: AppUpdateInfo) {
        startImmediateUpdateOnResume(p1)
    }
}
