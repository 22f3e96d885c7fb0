/*
 * Loading dialog with the same flow as LoadingDSDialog, but its views are found by id in a layout
 * resource instead of a binding. The close button appears after timeShowButtonClose() seconds.
 * After timeoutDismissDS() seconds onDismissPressed(true) fires while the dialog stays shown.
 * Close, back and dismiss all go through dismissDialog, which uses dismissAllowingStateLoss so it
 * does not throw after state is saved.
 */
package co.solvaza.library.views.customs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import co.solvaza.library.R
import co.solvaza.library.views.base.CommonBaseDialogFragmentNoBinding

open class LoadingDSDialogNoBinding : CommonBaseDialogFragmentNoBinding() {
    var onDismissPressed: ((isNeedShowCloseButton: Boolean) -> Unit)? = null

    override fun getLayoutResourceId() = R.layout.loading_view_ds

    open fun timeoutDismissDS() = 10

    open fun timeShowButtonClose() = 4

    private fun dismissDialog(isDismiss: Boolean = true) {
        try {
            val ac = activity
            val f = ac?.supportFragmentManager?.findFragmentByTag(TAG)
            if (ac != null && f != null && !ac.isDestroyed && !ac.isFinishing) {
                // Callbacks are removed from the same root view that setupView posted them to. If
                // R.id.layout is not found, the timeout remains pending.
                view?.findViewById<RelativeLayout?>(R.id.layout)?.rootView?.removeCallbacks(dismissRun)
                onDismissPressed?.invoke(!isDismiss)
                if (isDismiss) {
                    (f as LoadingDSDialogNoBinding).dismissAllowingStateLoss()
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
            // This is the top-level view of the window that holds R.id.layout; both delayed tasks
            // are posted on it.
            val rootView = view?.findViewById<RelativeLayout?>(R.id.layout)?.rootView
            val btnClose = view?.findViewById<ImageView>(R.id.btn_close)
            rootView?.run {
                postDelayed(
                    {
                        btnClose?.visibility = View.VISIBLE
                    }, timeShowButtonClose() * 1000L
                )
                postDelayed(dismissRun, timeoutDismissDS() * 1000L)
            }
            // A missing layout does not dismiss at once here: posting and the close listener are
            // skipped, but the dialog still becomes non-cancelable.
            isCancelable = false
            btnClose?.setOnClickListener {
                dismissDialog()
            }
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
        fun getTag() = TAG

        /**
         * This string is the same as LoadingDSDialog's tag. If the fragment found under it is the
         * other class, the cast fails and the catch swallows it.
         */
        private const val TAG = "LoadingDSDialog"
    }
}
