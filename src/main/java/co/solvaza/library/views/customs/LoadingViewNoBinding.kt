/*
 * Layout-resource version of LoadingView: the title text view is found by id and shows
 * loadingInfo, or an empty string when it is null.
 */
package co.solvaza.library.views.customs

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatTextView
import co.solvaza.library.R
import co.solvaza.library.views.base.CommonBaseDialogFragmentNoBinding

class LoadingViewNoBinding : CommonBaseDialogFragmentNoBinding() {
    override fun getLayoutResourceId() = R.layout.loading_view

    var loadingInfo: String? = null

    var onDismissPressed: (() -> Unit)? = null

    override fun onResume() {
        super.onResume()
        // Installed on every resume, replacing any earlier key listener. The back key dismisses
        // first and then notifies; other keys return false and pass through.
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
        // Set before the lookup, so the dialog stays non-cancelable even when the title view is
        // missing.
        isCancelable = false
        view?.findViewById<AppCompatTextView>(R.id.loadingTitleTextView)?.run {
            loadingInfo?.let {
                text = it
            } ?: setText("")
        }
    }
}
