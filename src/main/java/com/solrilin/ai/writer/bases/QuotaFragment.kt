/*
 * Base fragment that charges a usage quota and interprets permission-request results. addQuota
 * consumes one unit through QuotaHelper on the app-wide QuotaManager, logs the remaining count to
 * two loggers, and resets the quota when consumption fails. handlePermissions combines the
 * request's result map with permissionNeeded, which subclasses override to list permissions still
 * missing. Subclasses must also implement setupView.
 */
package com.solrilin.ai.writer.bases

import android.content.Context
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.solrilin.ai.writer.MainApplication
import unnamed.AppLogger
import unnamed.Logger2
import unnamed.QuotaHelper
import unnamed.QuotaManager

abstract class QuotaFragment<VB : ViewBinding>(clazz: Class<VB>) : BaseFragment<VB>(clazz) {
    /**
     * Does nothing when the fragment is detached (null context); the log is written before any
     * reset, so it shows the count left after the consume attempt.
     */
    fun addQuota(log: String = "") {
        val context = context ?: return
        val addSuccess = addQuotaEvent()
        logQuota(context, log)

        if (!addSuccess) {
            resetQuotaEvent()
        }
    }

    private fun addQuotaEvent(): Boolean {
        // Premium accounts consume unconditionally and always report success, so they never reach
        // the reset; other accounts rely on tryConsume's Boolean.
        return if (MainApplication.get().isPremiumAccount()) {
            QuotaHelper.consume(quotaManager = fetchQuotaManager())
            true
        } else {
            QuotaHelper.tryConsume(quotaManager = fetchQuotaManager())
        }
    }

    private fun countQuotaEvent(): Int {
        return QuotaHelper.countUsage(quotaManager = fetchQuotaManager())
    }

    private fun fetchQuotaManager(): QuotaManager {
        return MainApplication.get().fetchQuotaManager()
    }

    private fun logQuota(context: Context, log: String) {
        val message = "$log: Quota Remain Usage ${countQuotaEvent()}"
        AppLogger.log(context, message)
        Logger2.log(message)
    }

    private fun resetQuotaEvent() {
        QuotaHelper.reset(fetchQuotaManager())
    }

    fun handlePermissions(
        permissions: Map<String, Boolean>,
        onPermissionAllGrant: () -> Unit,
        onPermissionDenied: (() -> Unit)?,
        onAlertDialogRequestPermission: (() -> Unit)?,
    ) {
        val context = context ?: return
        // A cancelled request gives an empty map, which counts as granted only when nothing is
        // still needed.
        val allAreGranted = permissions.values.fold(true) { acc, next -> acc && next } && permissionNeeded(context).isEmpty()

        if (allAreGranted) {
            onPermissionAllGrant()
        } else {
            // Should we show an explanation?
            val allShowRationale = permissionNeeded(context).all {
                shouldShowRequestPermissionRationale(it)
            }

            when {
                // Any needed permission without a rationale to show sends the flow to the
                // alert-dialog callback instead of the denied callback.
                !allShowRationale -> {
                    // Call Alert Dialog to ask the user to allow permission
                    onAlertDialogRequestPermission?.invoke()
                }

                else -> {
                    onPermissionDenied?.invoke()
                }
            }
        }
    }

    /**
     * With this default nothing is ever needed, so the grant decision rests only on the result
     * map.
     */
    open fun permissionNeeded(context: Context): Array<String> {
        return emptyArray()
    }

    abstract override fun setupView(savedInstanceState: Bundle?)
}
