package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import unnamed.FeatureInputListener

class EmailInputListener(private val view: FeatureInputView, private val fragment: FeatureHomeFragment) : FeatureInputListener {

    /**
     * Runs on both gaining and losing focus.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        fragment.updateInputContentEmailWrapContent()
    }

    /**
     * Clears both the visible field and the stored email content.
     */
    override fun onClear() {
        view.clearInput()
        fragment.viewModel.clearEmailContent()
    }
}
