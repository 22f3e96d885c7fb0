/*
 * Non-cancelable loading dialog that reveals its close button after timeShowButtonClose() seconds.
 * After timeoutDismissDS() seconds it calls onDismissPressed(true) but stays on screen. Close
 * taps, the back key and dismissal all go through dismissDialog, which clears the pending timeout,
 * reports, and dismisses only for user actions. Subclasses change the delays by overriding the two
 * open functions.
 */
package co.solvaza.library.views.customs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import co.solvaza.library.base.databinding.LoadingViewDsBinding
import co.solvaza.library.common.R
import co.solvaza.library.extension.isNull
import co.solvaza.library.views.base.CommonBaseDialogFragment

open class LoadingDSDialog() : CommonBaseDialogFragment<LoadingViewDsBinding>(
    LoadingViewDsBinding::class.java
) {
    /**
     * Gets true when the timeout fired and the dialog remains, and false when a user action
     * dismisses it.
     */
    var onDismissPressed: ((isNeedShowCloseButton: Boolean) -> Unit)? = null

    open fun timeoutDismissDS() = 10

    open fun timeShowButtonClose() = 4

    private fun dismissDialog(isDismiss: Boolean = true) {
        try {
            val ac = activity
            // Acts only if a fragment was shown under TAG and the activity is neither destroyed
            // nor finishing; otherwise the call does nothing.
            val f = ac?.supportFragmentManager?.findFragmentByTag(TAG)
            if (ac != null && f != null && !ac.isDestroyed && !ac.isFinishing) {
                viewbinding?.root?.removeCallbacks(dismissRun)
                onDismissPressed?.invoke(!isDismiss)
                if (isDismiss) {
                    (f as LoadingDSDialog).dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val dismissRun = Runnable {
        dismissDialog(isDismiss = false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupView(savedInstanceState: Bundle?) {
        try {
            viewbinding?.run {
                root.postDelayed(
                    {
                        if (!btnClose.isNull())
                            btnClose.visibility = View.VISIBLE
                    }, timeShowButtonClose() * 1000L
                )
                // With the defaults, the button appears at 4000 ms and the timeout callback runs
                // at 10000 ms.
                root.postDelayed(dismissRun, timeoutDismissDS() * 1000L)
                isCancelable = false
                btnClose.setOnClickListener {
                    dismissDialog()
                }
            } ?: dismissDialog()
            dialog?.run {
                window?.setBackgroundDrawableResource(R.drawable.bg_layout_ds)
                setOnKeyListener { _, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissDialog()
                        return@setOnKeyListener true
                    }
                    false
                }
                setOnDismissListener {
                    dismissDialog()
                }
            }
        } catch (e: Exception) {
            e.fillInStackTrace()
       }
    }

    companion object {
        /**
         * Use this tag when showing the dialog, because dismissDialog looks the fragment up by it.
         */
        val tag = TAG

        private const val TAG = "LoadingDSDialog"
    }
}
