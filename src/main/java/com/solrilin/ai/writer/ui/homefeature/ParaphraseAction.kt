/*
 * Sends a rephrase request built from the main feature input and the view model's tone under the
 * rephrase endpoint, then records that tone with the paraphrase tracker.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.RephrasePart
import unnamed.ParaphraseTracker

internal class ParaphraseAction(
    private val binding: FragmentFeatureHomeBinding,
    private val fragment: FeatureHomeFragment,
) : () -> Unit {
    override fun invoke() {
        val input = binding.featureInput.getInput()
        // Empty input returns early, so neither the request nor the tracking happens.
        if (input.isEmpty()) return
        val part = RephrasePart(
            paragraphInput = input,
            toneInput = fragment.viewModel.tone,
        )
        fragment.viewModel.request(
            rephrasePart = part,
            endpoint = Endpoint.REPHRASE,
        )
        ParaphraseTracker.track(
            tone = fragment.viewModel.tone,
        )
    }

}
