/*
 * Sends an email compose request built from the receiver and content fields plus the view model's
 * tone, then records that tone with the compose tracker.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.models.EmailPart
import unnamed.EmailComposeTracker

internal class EmailComposeAction(
    private val binding: FragmentFeatureHomeBinding,
    private val fragment: FeatureHomeFragment,
) : () -> Unit {
    override fun invoke() {
        // Only the content field has to be filled, so an empty receiver still produces a request.
        if (binding.contentEmailInput.isInputEmpty) return
        val part = EmailPart(
            receiver = binding.receiverEmailInput.getInput(),
            description = binding.contentEmailInput.getInput(),
            tone = fragment.viewModel.tone,
        )
        fragment.viewModel.request(emailPart = part)
        EmailComposeTracker.track(tone = fragment.viewModel.tone)
    }

}
