package com.solrilin.ai.writer.ui.voice.tts

import com.solrilin.ai.writer.ui.voice.tts.model.Voices

/**
 * The voices GoogleCloudTTS.load gave, grouped by language code. Filled from a background thread
 * and read from another, so every access is synchronized.
 */
class VoicesList {
    private val byLanguage = LinkedHashMap<String, MutableList<Voices>>()

    @Synchronized
    fun clear() {
        byLanguage.clear()
    }

    /** Adds each voice under every language code it speaks. */
    @Synchronized
    fun update(list: List<Voices>?) {
        list?.forEach { voice ->
            voice.languageCodes.orEmpty().forEach { code ->
                byLanguage.getOrPut(code) { mutableListOf() }.add(voice)
            }
        }
    }

    /**
     * The voice to read [languageCode] with: the first of its Neural2 or WaveNet voices (Google's
     * natural ones), else its first voice; null when none is loaded for it.
     */
    @Synchronized
    fun getGCPVoice(languageCode: String): Voices? {
        val voices = byLanguage[languageCode] ?: return null
        return voices.firstOrNull { it.name.contains("Neural2") }
            ?: voices.firstOrNull { it.name.contains("Wavenet") }
            ?: voices.firstOrNull()
    }
}
