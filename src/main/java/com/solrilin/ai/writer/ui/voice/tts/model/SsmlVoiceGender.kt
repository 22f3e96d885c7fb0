package com.solrilin.ai.writer.ui.voice.tts.model

/** A voice's gender as Google Cloud Text-to-Speech names it (voices.list, VoiceSelectionParams). */
enum class SsmlVoiceGender {
    SSML_VOICE_GENDER_UNSPECIFIED,
    MALE,
    FEMALE,
    NEUTRAL,
}
