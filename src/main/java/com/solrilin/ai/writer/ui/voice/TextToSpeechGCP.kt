/*
 * Speaks text through an injected Google Cloud text-to-speech client. On construction it loads the
 * available voices into voiceList on the IO dispatcher. textToSpeak then picks an en-US voice from
 * that list, applies pitch, speaking rate and MP3 encoding, and starts playback. The pause and
 * resume handling takes effect only while the instance is registered as an observer of a
 * lifecycle.
 */
package com.solrilin.ai.writer.ui.voice

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.solrilin.ai.writer.ui.voice.tts.GoogleCloudTTS
import com.solrilin.ai.writer.ui.voice.tts.VoicesList
import com.solrilin.ai.writer.ui.voice.tts.model.AudioConfig
import com.solrilin.ai.writer.ui.voice.tts.model.AudioEncoding
import com.solrilin.ai.writer.ui.voice.tts.model.VoiceSelectionParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TextToSpeechGCP(
    val context: Context,
    private val lifecycleCoroutineScope: LifecycleCoroutineScope,
) : DefaultLifecycleObserver, KoinComponent {
    private val voiceList = VoicesList()
    /**
     * Koin's inject is lazy, so the client is resolved on first use.
     */
    private val googleCloudTTS: GoogleCloudTTS by inject()

    init {
        loadVoiceList()
    }

    private fun initTTSVoice(
        voiceName: String,
        pitch: Float,
        speakRate: Float,
    ) {
        val audioConfig = AudioConfig()
        audioConfig.audioEncoding = AudioEncoding.MP3
        audioConfig.pitch = pitch
        audioConfig.speakingRate = speakRate
        googleCloudTTS.setVoiceParams(VoiceSelectionParams(DEFAULT_LANG_CODE, voiceName))
            .setAudioConfig(audioConfig)
    }

    private fun loadVoiceList() {
        // Tied to the lifecycle scope, so the load is cancelled when that lifecycle ends. If
        // textToSpeak runs before the load finishes, it may find no voice.
        lifecycleCoroutineScope.launch(Dispatchers.IO) {
            voiceList.clear()
            val list = googleCloudTTS.load()
            voiceList.update(list)
        }
    }

    private fun resumeTextToVoice() {
        googleCloudTTS.resume()
    }

    private fun setInitialiseVoice(initialise: Boolean) {
        googleCloudTTS.setInitialise(initialise)
    }

    override fun onPause(owner: LifecycleOwner) {
        // The client is marked uninitialised before playback pauses. onResume reverses both steps
        // in the same order.
        setInitialiseVoice(false)
        pauseTextToVoice()
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        setInitialiseVoice(true)
        resumeTextToVoice()
        super.onResume(owner)
    }

    fun pauseTextToVoice() {
        googleCloudTTS.pause()
    }

    fun textToSpeak(
        text: String?,
        pitch: Float = 0.0F,
        speakRate: Float = 1.0F,
    ) {
        // Null or empty text returns without launching any work.
        if (text.isNullOrEmpty()) return

        lifecycleCoroutineScope.launch(Dispatchers.IO) {
            // When no en-US voice is listed, no voice parameters are set, and start uses whatever
            // the client already holds.
            voiceList.getGCPVoice(DEFAULT_LANG_CODE)?.let { voiceName ->
                initTTSVoice(voiceName.name, pitch, speakRate)
            }
            googleCloudTTS.start(text)
        }
    }

    companion object {
        const val DEFAULT_LANG_CODE = "en-US"
    }
}
