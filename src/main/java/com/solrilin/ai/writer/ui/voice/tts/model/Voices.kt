/*
 * Holds one voice's language codes, name, gender and natural sample rate.
 */
package com.solrilin.ai.writer.ui.voice.tts.model

data class Voices(
    val languageCodes: List<String>,
    val name: String,
    val ssmlGender: SsmlVoiceGender,
    val naturalSampleRateHertz: Int
)
