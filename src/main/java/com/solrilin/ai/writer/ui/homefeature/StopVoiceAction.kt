/*
 * Stops voice input on the fragment, passing a source label and true.
 */
package com.solrilin.ai.writer.ui.homefeature


class StopVoiceAction(private val fragment: FeatureHomeFragment) : Function0<Unit> {

    override fun invoke() {
        fragment.stopVoice("onStopRecordButton", true)
    }
}
