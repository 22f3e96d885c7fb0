/*
 * Entry point that wires the V2 handlers to an AppUpdateManager. Each setter asks the manager for
 * update info and attaches a handler that starts the matching flow once the task succeeds. The
 * flexible setter also registers an install-state listener. The shared request code is read by
 * every handler when launching.
 */
package co.solvaza.library.extension

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.appupdate.AppUpdateInfo

object InAppUpdate {
    /**
     * Every handler passes this same code, so the activity's result callback can match update
     * results against it.
     */
    private val updateRequestCode = 302

    private fun logInstallState(installState: InstallState) {
        // Every status other than DOWNLOADED logs an error line, and a DOWNLOADED status logs
        // nothing.
        if (installState.installStatus() != InstallStatus.DOWNLOADED) Log.e("UPDATE", "Not downloaded yet")
    }

    fun getUpdateRequestCode() = updateRequestCode

    fun setFlexibleUpdateV2(appUpdateManager: AppUpdateManager, activity: Activity?) {
        // A null activity returns before any update info is requested or any listener is
        // registered.
        activity ?: return
        val listener = InstallStateUpdatedListener { logInstallState(it) }
        val function: (AppUpdateInfo) -> Unit = FlexibleUpdateV2Handler(appUpdateManager, activity)
        // The success listener runs asynchronously, after this method has already returned.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(function)
        appUpdateManager.registerListener(listener)
    }

    /**
     * Unlike the flexible setter, no install-state listener is registered here.
     */
    fun setImmediateUpdateV2(appUpdateManager: AppUpdateManager, activity: Activity?) {
        activity ?: return
        val function: (AppUpdateInfo) -> Unit = ImmediateUpdateV2Handler(appUpdateManager, activity)
        appUpdateManager.appUpdateInfo.addOnSuccessListener(function)
    }
}
