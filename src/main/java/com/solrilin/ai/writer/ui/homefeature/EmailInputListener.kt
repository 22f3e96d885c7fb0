/*
 * Routes events from an email input view to the home fragment. Text and focus changes resize the
 * email content area, and choosing a prompt opens templates for the email endpoint. Clearing
 * resets both the view and the content stored in the view model, and upgrading goes through reward
 * ads or the direct store.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import unnamed.FeatureInputListener

class EmailInputListener(private val view: FeatureInputView, private val fragment: FeatureHomeFragment) : FeatureInputListener {
    override fun onInputEmptyChanged(isEmpty: Boolean) {
        // Only a non-empty input triggers the resize, so becoming empty does nothing here.
        if (!isEmpty) {
            fragment.updateInputContentEmailWrapContent()
        }
    }

    override fun onChoosePromptClick() {
        fragment.onNavigateToPromptTemplate(
            endpoint = Endpoint.EMAIL,
        )
    }

    override fun onClearClick() {
        view.clearInput()
        fragment.viewModel.clearEmailContent()
    }

    override fun onUpgradeClick() {
        fragment.onWatchRewardAdsOrDirectStore(
            rewardAdsFrom = RewardAdsFrom.INPUT_UPGRADE,
            callbackDirectStore = EmailInputUpgradeAction(
                fragment = fragment,
            ),
        )
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        fragment.updateInputContentEmailWrapContent()
    }
}
