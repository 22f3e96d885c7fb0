/*
 * Routes events from the main feature input view to the fragment and binding. Scan starts text
 * recognition, voice toggles recording with start and stop actions, and upgrade offers a rewarded
 * ad or the direct store. Focus and emptiness changes resize the input container.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import unnamed.FeatureInputListener

internal class MainInputListener(
    private val binding: FragmentFeatureHomeBinding,
    private val fragment: FeatureHomeFragment,
    private val view: FeatureInputView,
) : FeatureInputListener {
    override fun onScanClick() {
        fragment.startTextRecognition()
    }

    /**
     * The hasFocus flag is ignored, so gaining and losing focus both switch the container to wrap
     * content.
     */
    override fun onFocusChanged(hasFocus: Boolean) {
        fragment.updateInputMainContentWrapContent()
    }

    override fun onVoiceClick() {
        view.toggleRecording(
            onRecord = StartVoiceAction(fragment),
            onStopRecord = StopVoiceAction(fragment),
        )
    }

    override fun onClearClick() {
        binding.featureInput.clearInput()
    }

    override fun onUpgradeClick() {
        fragment.onWatchRewardAdsOrDirectStore(
            rewardAdsFrom = RewardAdsFrom.INPUT_UPGRADE,
            callbackDirectStore = InputUpgradeDirectStoreAction(
                fragment = fragment,
            ),
        )
    }

    override fun onChoosePromptClick() {
        // Uses whatever feature the view model has selected at the moment of the click.
        fragment
            .onNavigateToPromptTemplate(
                endpoint = fragment.viewModel.selectedFeature,
            )
    }

    override fun onRootClick() {
        binding.featureInput.showKeyboard()
    }

    /**
     * The container fills the full height only while the input is empty; as soon as text appears
     * it shrinks to wrap its content.
     */
    override fun onInputEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            fragment.updateInputMainContentFullHeight()
        } else {
            fragment.updateInputMainContentWrapContent()
        }
    }
}
