/*
 * Routes the action view's buttons to WritingFragment: tone opens the modification prompt, and
 * generate hides the keyboard and stops recording before onWritingRequest checks the button state.
 */
package com.solrilin.ai.writer.ui.writing

import com.solrilin.ai.writer.databinding.FragmentWritingBinding
import unnamed.FeatureActionListener

class WritingFragmentActionListener(
    private val binding: FragmentWritingBinding,
    private val fragment: WritingFragment
) : FeatureActionListener {
    override fun onToneClick() {
        // The keyboard is hidden (posted) before leaving for the modification prompt.
        binding.resultView.hideKeyboardDeferred()
        fragment.navigateToModificationPrompt()
    }

    override fun onGenerateClick() {
        binding.resultView.hideKeyboardDeferred()
        fragment.stopRecordingVoice("onWritingCheck")
        fragment.onWritingRequest()
    }
}
