/*
 * Non-cancelable loading dialog that shows loadingInfo as its title, or an empty title when it is
 * null. The back key handler is installed in onResume; it dismisses the dialog, then calls
 * onDismissPressed.
 */
package co.solvaza.library.views.customs

import android.os.Bundle
import android.view.KeyEvent
import co.solvaza.library.base.databinding.LoadingViewBinding
import co.solvaza.library.views.base.CommonBaseDialogFragment

class LoadingView : CommonBaseDialogFragment<LoadingViewBinding>(LoadingViewBinding::class.java) {
    /**
     * Read only in setupView, so it must be set before the view is created.
     */
    var loadingInfo: String? = null

    var onDismissPressed: (() -> Unit)? = null

    override fun onResume() {
        super.onResume()
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                onDismissPressed?.invoke()
                return@setOnKeyListener true
            }
            false
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        viewbinding?.run {
            isCancelable = false
            loadingInfo?.let {
                loadingTitleTextView.text = it
            } ?: loadingTitleTextView.setText("")
        }
    }


}
