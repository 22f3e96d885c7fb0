package com.solrilin.ai.writer.bases

/**
 * What SpeechToTextManager tells its caller during dictation. One type for both sides: the manager
 * calls onSpeakStarted when the recorder first hears voice, onTextRecognized for every interim or
 * final transcript and onTimeout when a no-speech or after-final timeout ends the session;
 * FeatureBaseFragment implements onSpeakStarted and onSpeakTextChanged, which onTextRecognized
 * forwards to unless an implementer overrides it.
 */
interface SpeechToTextListener {
    fun onSpeakStarted() {}

    fun onSpeakTextChanged(text: String?, isFinal: Boolean) {}

    fun onTextRecognized(text: String?, isFinal: Boolean) {
        onSpeakTextChanged(text, isFinal)
    }

    fun onTimeout() {}
}
