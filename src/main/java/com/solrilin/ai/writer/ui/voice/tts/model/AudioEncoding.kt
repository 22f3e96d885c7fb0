package com.solrilin.ai.writer.ui.voice.tts.model

/** Google Cloud Text-to-Speech's audio formats (AudioConfig.audioEncoding), by their API names. */
enum class AudioEncoding {
    AUDIO_ENCODING_UNSPECIFIED,
    LINEAR16,
    MP3,
    OGG_OPUS,
    MULAW,
    ALAW,
}
