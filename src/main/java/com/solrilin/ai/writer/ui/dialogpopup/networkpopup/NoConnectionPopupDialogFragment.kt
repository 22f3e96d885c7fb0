/*
 * Shows the popup for a lost connection. The close icon always dismisses it; Continue dismisses it
 * only when NetworkUtil reports a network, and otherwise does nothing.
 */
package com.solrilin.ai.writer.ui.dialogpopup.networkpopup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import co.solvaza.library.utils.NetworkUtil
import com.solrilin.ai.writer.databinding.DialogNoConnectionBinding

/**
 * The popup shown while there is no connection; Continue closes it once the network is back.
 */
class NoConnectionPopupDialogFragment : DialogFragment() {
    /**
     * Returns true from the moment the fragment is added, even before its dialog exists.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true || isAdded

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogNoConnectionBinding.inflate(inflater, container, false)
        binding.icClose.setOnClickListener { dismissAllowingStateLoss() }
        binding.viewContinue.setOnClickListener {
            if (NetworkUtil.isNetworkAvailable(requireContext())) dismissAllowingStateLoss()
        }
        return binding.root
    }
}
