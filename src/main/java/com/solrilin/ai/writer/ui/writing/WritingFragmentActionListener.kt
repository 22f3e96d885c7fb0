package com.solrilin.ai.writer.ui.writing

import com.solrilin.ai.writer.databinding.FragmentWritingBinding
import unnamed.FeatureActionListener

class WritingFragmentActionListener(
    private val binding: FragmentWritingBinding,
    private val fragment: WritingFragment
) : FeatureActionListener {
    override fun onToneClick() {
        // The keyboard is scheduled to show again before leaving for the modification prompt.
        binding.resultView.showKeyboardDeferred()
        fragment.navigateToModificationPrompt()
    }

    override fun onGenerateClick() {
        binding.resultView.showKeyboardDeferred()
        // Recording stops before sending, so dictation cannot change the input during the request.
        fragment.stopRecordingVoice("onWritingCheck")
        fragment.onWritingRequest()
    }
}
