package com.solrilin.ai.writer.bases

/**
 * What SpeechToTextManager tells its caller during dictation. One type for both sides: the manager
 * calls onTextRecognized for every interim or final transcript and onTimeout when a no-speech or
 * after-final timeout ends the session; FeatureBaseFragment implements onTimeout and
 * onSpeakTextChanged, which onTextRecognized forwards to unless an implementer overrides it.
 */
interface SpeechToTextListener {
    fun onSpeakTextChanged(text: String?, isFinal: Boolean) {}

    fun onTextRecognized(text: String?, isFinal: Boolean) {
        onSpeakTextChanged(text, isFinal)
    }

    fun onTimeout() {}
}
