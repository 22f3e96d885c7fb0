package com.solrilin.ai.writer.ui.voice.tts.model

/**
 * The synthesis request's audioConfig. Field names are the API's JSON keys. pitch is in semitones
 * (-20..20, 0 neutral), speakingRate a factor (0.25..4, 1 neutral).
 */
class AudioConfig(
    var audioEncoding: AudioEncoding = AudioEncoding.MP3,
    var speakingRate: Float = 1.0f,
    var pitch: Float = 0.0f,
)
