package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import unnamed.FeatureInputListener

/**
 * Unlike MainInputListener, the template endpoint is fixed to EMAIL and there are no voice
 * handlers.
 */
internal class EmailInputListener(
    private val view: FeatureInputView,
    private val fragment: FeatureHomeFragment,
) : FeatureInputListener {
    override fun onEmptyChanged(isEmpty: Boolean) {
        // Only non-empty input changes the height; becoming empty leaves the current height in
        // place.
        if (!isEmpty) {
            fragment.updateInputContentEmailWrapContent()
        }
    }

    override fun onPromptTemplateClick() {
        fragment.onNavigateToPromptTemplate(
            endpoint = Endpoint.EMAIL,
        )
    }

    /**
     * The view and the view model's stored email content are both cleared.
     */
    override fun onClear() {
        view.clearInput()
        fragment.viewModel.clearEmailContent()
    }

    override fun onActionBottomClick() {
        fragment.onWatchRewardAdsOrDirectStore(
            from = RewardAdsFrom.INPUT_UPGRADE,
            action = EmailInputUpgradeAction(
                fragment = fragment,
            ),
        )
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        fragment.updateInputContentEmailWrapContent()
    }

}
