/*
 * Follows the same flow as expand but with the shorten endpoint. It packs the main feature input
 * with the view model's modify tone and level, sends it, then logs the modify tone.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.ExpandShortenPart
import unnamed.ModifyTracker

internal class ShortenAction(
    private val binding: FragmentFeatureHomeBinding,
    private val fragment: FeatureHomeFragment,
) : () -> Unit {

    override fun invoke() {
        val input = binding.featureInput.getInput()
        // Empty input stops here, before anything is read from the view model, sent or tracked.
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
            endpoint = Endpoint.SHORTEN,
        )
        ModifyTracker.track(
            tone = fragment.viewModel.modifyTone,
            endpoint = Endpoint.SHORTEN,
        )
    }
    
}
