/*
 * Starts an immediate Play in-app update when the info reports an available update that allows the
 * immediate type; the object acts as an update-info success callback. appUpdateManager and
 * activity are lateinit, so both must be assigned before invoke, or the first read throws.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

private class ImmediateUpdateHandler : (AppUpdateInfo) -> Unit {
    lateinit var appUpdateManager: AppUpdateManager
    lateinit var activity: Activity

    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            // Both conditions are required; an update allowing only FLEXIBLE is skipped here.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    activity,
                    InAppUpdate.getUpdateRequestCode()
                )
            }
        } catch (e: IntentSender.SendIntentException) {
            // A launch failure is printed, not rethrown, so no flow appears and nothing signals
            // it.
            e.printStackTrace()
        }
    }

    override fun invoke(p1: AppUpdateInfo) {
        startImmediateUpdate(p1)
    }
}
