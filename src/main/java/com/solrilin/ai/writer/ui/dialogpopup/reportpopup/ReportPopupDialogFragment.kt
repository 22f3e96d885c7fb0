/*
 * A non-cancelable report dialog: the close and cancel controls only dismiss it through
 * DialogDismisser, while continue first shows a short "reported" toast and then dismisses.
 */
package com.solrilin.ai.writer.ui.dialogpopup.reportpopup

import android.os.Bundle
import android.widget.Toast
import co.solvaza.library.views.base.CommonBaseDialogFragment
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.DialogReportBinding
import unnamed.DialogDismisser

class ReportPopupDialogFragment() : CommonBaseDialogFragment<DialogReportBinding>(
    DialogReportBinding::class.java
) {
    /**
     * True once the fragment is added or visible, even before its dialog is showing, so it also
     * covers the gap between adding and display.
     */
    fun isShowing(): Boolean {
        return (dialog?.isShowing == true || isVisible || isAdded)
    }

    override fun setupView(savedInstanceState: Bundle?) {
        if (viewbinding == null) return
        viewbinding?.also { binding ->
            isCancelable = false;
            binding.icClose.setOnClickListener { DialogDismisser.dismissSafely(this) }
            binding.viewContinue.setOnClickListener {
                Toast.makeText(context, getString(R.string.reported), Toast.LENGTH_SHORT).show()
                DialogDismisser.dismissSafely(this)
            }
            binding.viewCancel.setOnClickListener {
                DialogDismisser.dismissSafely(this)
            }
        }
    }

}
