package unnamed

import androidx.fragment.app.DialogFragment

/**
 * Dismisses a dialog fragment without failing when it is no longer added or its state is saved.
 */
object DialogDismisser {
    fun dismissSafely(dialog: DialogFragment) {
        if (!dialog.isAdded) return
        try {
            dialog.dismissAllowingStateLoss()
        } catch (_: IllegalStateException) {
        }
    }
}
