/*
 * Builds writing parameters from the view model's tone, length and technique, and sends them with
 * the main feature input as a writing check request. It then records all three values with the
 * tracker.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.models.WritingParam
import unnamed.WritingCheckTracker

internal class WritingCheckAction(
    private val binding: FragmentFeatureHomeBinding,
    private val fragment: FeatureHomeFragment,
) : () -> Unit {

    override fun invoke() {
        val input = binding.featureInput.getInput()
        // Empty input skips both the request and the tracking.
        if (input.isEmpty()) return
        val param = WritingParam.Builder()
            .tone(fragment.viewModel.tone)
            .length(fragment.viewModel.writingLength)
            .usingTechnique(fragment.viewModel.writingTechnique)
            .build()
        fragment.viewModel.request(
            input = input,
            writingParam = param,
        )
        // A null length or technique is recorded as an empty string.
        WritingCheckTracker.track(
            tone = fragment.viewModel.tone,
            length = fragment.viewModel.writingLength ?: "",
            writingTechnique = fragment.viewModel.writingTechnique ?: "",
        )
    }

}
