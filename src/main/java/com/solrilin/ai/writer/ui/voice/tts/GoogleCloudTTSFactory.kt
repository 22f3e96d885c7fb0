package com.solrilin.ai.writer.ui.voice.tts

/**
 * Builds the GoogleCloudTTS the Koin module shares, with the API key it is given
 * (MainApplication.stringFromJNI, kept in the app's native library).
 */
object GoogleCloudTTSFactory {
    const val DEFAULT_BASE_URL = "https://texttospeech.googleapis.com/v1/"

    fun create(apiKey: String, baseUrl: String = DEFAULT_BASE_URL): GoogleCloudTTS =
        GoogleCloudTTS(apiKey, baseUrl)
}
