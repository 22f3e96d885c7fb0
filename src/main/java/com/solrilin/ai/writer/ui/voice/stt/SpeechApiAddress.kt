package com.solrilin.ai.writer.ui.voice.stt

import java.net.URI

/**
 * The Speech service's address as the setting gives it: "https://host[:port]" for TLS (port 443
 * when left out) or "http://host[:port]" for a plaintext channel (port 80 when left out).
 */
data class SpeechApiAddress(val host: String, val port: Int, val plaintext: Boolean) {
    companion object {
        const val GOOGLE_SPEECH = "https://speech.googleapis.com:443"

        fun parse(value: String?): SpeechApiAddress {
            val uri = try {
                URI(if (value.isNullOrBlank()) GOOGLE_SPEECH else value.trim())
            } catch (e: Exception) {
                URI(GOOGLE_SPEECH)
            }
            val plaintext = uri.scheme.equals("http", ignoreCase = true)
            val host = uri.host ?: URI(GOOGLE_SPEECH).host
            val port = if (uri.port > 0) uri.port else if (plaintext) 80 else 443
            return SpeechApiAddress(host, port, plaintext)
        }
    }
}
