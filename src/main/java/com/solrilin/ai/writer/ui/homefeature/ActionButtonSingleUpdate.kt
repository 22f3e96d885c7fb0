/*
 * Callback that passes an endpoint and an active flag to a FeatureActionView's single-action
 * layout update.
 */
package com.solrilin.ai.writer.ui.homefeature

import android.view.View
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionView

class ActionButtonSingleUpdate(private val endpoint: Endpoint, private val isActive: Boolean) : (View) -> Unit {
    /**
     * Views of any other type are skipped without error.
     */
    override fun invoke(it: View) {
        (it as? FeatureActionView)?.updateActionLayout(endpoint, isActive)
    }

}
