package com.solrilin.ai.writer.ui.homefeature

internal class StopVoiceAction(
    private val fragment: FeatureHomeFragment,
) : () -> Unit {
    override fun invoke() {
        // The same label and flag are sent on every stop-button press.
        fragment.stopVoice("onStopRecordButton", true)
    }
}
