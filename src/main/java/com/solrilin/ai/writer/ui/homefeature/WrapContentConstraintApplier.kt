/*
 * Reverses the full-height layout: it applies a ConstraintSet without a transition, reattaches the
 * action and upgrade views to the text content and brief description, and shrinks the input view
 * to wrap its content.
 */
package com.solrilin.ai.writer.ui.homefeature

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import unnamed.LayoutTransitionHelper

class WrapContentConstraintApplier(private val binding: FeatureInputView) : (ConstraintSet) -> Unit {
    override fun invoke(constraintSet: ConstraintSet) {
        LayoutTransitionHelper.applyWithoutTransition(constraintSet, binding)
        binding.constraintActionToTextContent()
        binding.constraintUpgradeToBriefDescription()
        // The height change takes effect because layoutParams is reassigned, which requests a new
        // layout.
        binding.layoutParams = binding.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

}
