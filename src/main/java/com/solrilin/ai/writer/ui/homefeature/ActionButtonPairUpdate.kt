/*
 * Callback that refreshes a FeatureActionView's two action buttons, showing a loading state on the
 * left button for EXPAND or on the right for SHORTEN while active.
 */
package com.solrilin.ai.writer.ui.homefeature

import android.view.View
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionView

class ActionButtonPairUpdate(
    private val endpoint: Endpoint,
    private val target: Endpoint,
    private val isActive: Boolean,
) : (View) -> Unit {
    /**
     * The safe cast skips any other view type, and at most one side loads, because target cannot
     * equal both endpoints.
     */
    override fun invoke(it: View) {
        (it as? FeatureActionView)?.updateActionLayout(
            endpoint,
            isActionLeftLoading = target == Endpoint.EXPAND && isActive,
            isActionRightLoading = target == Endpoint.SHORTEN && isActive
        )
    }
}
