package unnamed

/**
 * Voice input events of a feature screen: the voice permission was granted (start again), a
 * recognized text (partial or final), and the recognizer stopped on its own (timeout).
 */
interface VoiceListener {
    fun onVoiceStarted()
    fun onVoiceResult(text: String?, isFinal: Boolean) {}
    fun onVoiceStopped() {}
}
