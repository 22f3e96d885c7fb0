/*
 * Shows a dialog saying that the free trial is over. shouldShowPopup is true only for a remaining
 * count of exactly zero. showPopup opens a one-button dialog whose OK button closes it and then
 * runs the caller's follow-up.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.solrilin.ai.writer.R

/**
 * Tells the user, right after the last free use was spent, that none is left.
 */
object UsagePopupHelper {
    /**
     * Any other count gives false, a negative one as well as a positive one.
     */
    fun shouldShowPopup(remaining: Int): Boolean = remaining == 0

    fun showPopup(activity: FragmentActivity?, context: Context?, onDone: () -> Unit) {
        // With no host, or with an activity that is finishing, nothing is shown and onDone never
        // runs.
        if (activity == null || context == null || activity.isFinishing) return
        MaterialAlertDialogBuilder(activity, R.style.AlertDialogThemeNormal)
            .setMessage(context.getString(R.string.out_of_free_trial))
            .setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                // onDone runs only from the OK button; closing the dialog with back or an outside
                // tap skips it.
                onDone()
            }
            .show()
    }
}
