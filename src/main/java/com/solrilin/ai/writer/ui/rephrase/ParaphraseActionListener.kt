/*
 * Forwards the paraphrase screen's two action buttons to the fragment: one stops voice recording
 * and then requests a paraphrase, the other hides the keyboard and opens the modification prompt.
 */
package com.solrilin.ai.writer.ui.rephrase

import com.solrilin.ai.writer.databinding.FragmentRepharaseBinding
import unnamed.FeatureActionListener

class ParaphraseActionListener(
    private val binding: FragmentRepharaseBinding,
    private val fragment: ParaphraseFragment
) : FeatureActionListener {
    override fun onRephraseClick() {
        fragment.stopRecordingVoice(callFrom = "onParaphrase")
        fragment.onParaphraseRequest()
    }

    override fun onParaphraseClick() {
        binding.resultView.hideKeyboardDeferred()
        fragment.navigateToModificationPrompt()
    }
}
