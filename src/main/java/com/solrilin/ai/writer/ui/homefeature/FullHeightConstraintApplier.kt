/*
 * Applies a ConstraintSet to a FeatureInputView with a transition. It then pins the action and
 * upgrade views to the bottom, stretches the view to full parent height, and toggles the
 * fragment's upgrade text.
 */
package com.solrilin.ai.writer.ui.homefeature

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import unnamed.LayoutTransitionHelper

class FullHeightConstraintApplier(
    private val binding: FeatureInputView,
    private val fragment: FeatureHomeFragment
) : (ConstraintSet) -> Unit {
    override fun invoke(constraintSet: ConstraintSet) {
        LayoutTransitionHelper.applyWithTransition(constraintSet, binding)

        fragment.showHideTextViewUpgrade()
        binding.constraintActionToBottom()
        binding.constraintUpgradeToBottom()
        // Reassigning layoutParams, rather than only changing them in place, makes the view
        // request a new layout.
        binding.layoutParams = binding.layoutParams.apply {
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

}
