package com.solrilin.ai.writer.ui.voice.tts.model

/** The synthesis request's voice: a BCP-47 language code and a voice name from voices.list. */
data class VoiceSelectionParams(
    val languageCode: String,
    val name: String,
    val ssmlGender: SsmlVoiceGender? = null,
)
