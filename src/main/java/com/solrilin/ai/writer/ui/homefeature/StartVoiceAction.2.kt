package com.solrilin.ai.writer.ui.homefeature

/**
 * Wraps the fragment's voice start as a plain () -> Unit callback.
 */
class StartVoiceAction(private val fragment: FeatureHomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.startVoice()
    }

}
