/*
 * Receives transcripts from SpeechAPI; isFinal marks a completed result.
 */
package com.solrilin.ai.writer.ui.voice.stt

interface Listener {
    fun onSpeechRecognized(text: String?, isFinal: Boolean)
}
