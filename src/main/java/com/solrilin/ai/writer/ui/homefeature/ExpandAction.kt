/*
 * Builds an expand request from the main feature input and the view model's modify tone and level,
 * and sends it to the view model under the expand endpoint. It then logs the modify tone.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.ExpandShortenPart
import unnamed.ModifyTracker

internal class ExpandAction(
    private val binding: FragmentFeatureHomeBinding,
    private val fragment: FeatureHomeFragment,
) : () -> Unit {
    override fun invoke() {
        val input = binding.featureInput.getInput()
        // Empty input means nothing is sent or tracked; whitespace-only text is not empty and
        // still passes this check.
        if (input.isEmpty()) return
        val modifyLevel = fragment.viewModel.modifyLevel
        val modifyTone = fragment.viewModel.modifyTone
        val part = ExpandShortenPart(
            input = input,
            tone = modifyTone,
            level = modifyLevel,
        )
        fragment.viewModel.request(
            modifyPart = part,
            endpoint = Endpoint.EXPAND,
        )
        ModifyTracker.track(
            tone = fragment.viewModel.modifyTone,
            endpoint = Endpoint.EXPAND,
        )
    }

}
