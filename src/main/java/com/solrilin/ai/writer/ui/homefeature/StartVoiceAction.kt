/*
 * Starts voice input through the fragment and passes its Boolean result straight back.
 */
package com.solrilin.ai.writer.ui.homefeature

internal class StartVoiceAction(
    private val fragment: FeatureHomeFragment,
) : () -> Boolean {
    override fun invoke(): Boolean {
        return fragment.startVoice()
    }
}
