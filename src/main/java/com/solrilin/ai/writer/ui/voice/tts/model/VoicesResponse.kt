/*
 * Wraps a list of Voices so the whole list maps to one object.
 */
package com.solrilin.ai.writer.ui.voice.tts.model

data class VoicesResponse(
    val voices: List<Voices>
)
