/*
 * Turns text into speech with a REST call and plays the returned audio from memory. start builds
 * the JSON request from the voice and config set before and decodes the base64 audioContent. It
 * then hands the bytes to a MediaPlayer through an in-memory MediaDataSource. At most one player
 * is kept; play, pause, resume, completion and release all touch it under lock, and each play
 * releases the previous one. The setters return this, so they chain before start.
 */
package com.solrilin.ai.writer.ui.voice.tts

import android.media.AudioAttributes
import android.media.MediaDataSource
import android.media.MediaPlayer
import android.util.Base64
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrilin.ai.writer.ui.voice.tts.model.AudioConfig
import com.solrilin.ai.writer.ui.voice.tts.model.Voices
import com.solrilin.ai.writer.ui.voice.tts.model.VoiceSelectionParams
import com.solrilin.ai.writer.ui.voice.tts.model.VoicesResponse
import com.solrilin.ai.writer.ui.voice.tts.util.GsonUtil
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import unnamed.AppLog

/**
 * Google Cloud Text-to-Speech over its REST API (v1), with an API key: [load] lists the voices
 * (GET voices), [start] synthesizes a text (POST text:synthesize) with the voice and audio config
 * set before, and plays the audio it gets back. Both block on the network, so callers run them off
 * the main thread. Playback pauses and resumes with [pause]/[resume]; while [setInitialise] is
 * false (the screen is paused) nothing starts playing.
 */
class GoogleCloudTTS(
    private val apiKey: String,
    private val baseUrl: String = GoogleCloudTTSFactory.DEFAULT_BASE_URL,
    private val client: OkHttpClient = OkHttpClient(),
) {
    /**
     * Guards mediaPlayer and pausedPosition; network calls run outside the lock, so a slow request
     * never holds it.
     */
    private val lock = Any()
    private var voiceParams: VoiceSelectionParams? = null
    /**
     * Replaced by setAudioConfig; its encoding, speakingRate and pitch go into every synthesize
     * request.
     */
    private var audioConfig: AudioConfig = AudioConfig()
    private var mediaPlayer: MediaPlayer? = null

    /** Where playback was paused, -1 when it was not. */
    private var pausedPosition = -1

    /**
     * Written without the lock and read by play and resume under it, hence volatile.
     */
    @Volatile
    private var initialise = true

    fun setVoiceParams(params: VoiceSelectionParams): GoogleCloudTTS {
        voiceParams = params
        return this
    }

    fun setAudioConfig(config: AudioConfig): GoogleCloudTTS {
        audioConfig = config
        return this
    }

    fun setInitialise(initialise: Boolean) {
        this.initialise = initialise
    }

    /** The service's voices; empty when the request fails. */
    fun load(): List<Voices> {
        val url = endpoint("voices")
        return try {
            client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                val body = response.body?.string()
                // A non-2xx code, an empty body or a thrown exception each give an empty list, the
                // same as having no voices.
                if (!response.isSuccessful || body.isNullOrEmpty()) {
                    AppLog.warn("GoogleCloudTTS: voices failed, HTTP ${response.code}")
                    return emptyList()
                }
                GsonUtil.toObject(body, VoicesResponse::class.java)?.voices.orEmpty()
            }
        } catch (e: Exception) {
            AppLog.error("GoogleCloudTTS: voices failed. $e")
            emptyList()
        }
    }

    /**
     * Synthesizes [text] and plays it, replacing whatever was playing. Does nothing without a voice
     * set or when the request fails.
     */
    fun start(text: String) {
        val voice = voiceParams ?: run {
            AppLog.warn("GoogleCloudTTS: no voice selected")
            return
        }
        // An IOException or a null result ends start without touching the current player.
        val audio = try {
            synthesize(text, voice, audioConfig)
        } catch (e: IOException) {
            AppLog.error("GoogleCloudTTS: synthesize failed. $e")
            null
        } ?: return
        // Playback follows the request, so a screen paused during a slow request is caught by
        // play's initialise check.
        play(audio)
    }

    /** The request body of text:synthesize, as the API names its fields. */
    private fun synthesizeRequestJson(text: String, voice: VoiceSelectionParams, config: AudioConfig): String {
        val body = JsonObject()
        body.add("input", JsonObject().apply { addProperty("text", text) })
        body.add("voice", JsonObject().apply {
            addProperty("languageCode", voice.languageCode)
            addProperty("name", voice.name)
            // ssmlGender is sent by its constant name and left out when null.
            voice.ssmlGender?.let { addProperty("ssmlGender", it.name) }
        })
        body.add("audioConfig", JsonObject().apply {
            // The encoding is sent as its enum constant's name, so the constant names must match
            // the API's values.
            addProperty("audioEncoding", config.audioEncoding.name)
            addProperty("speakingRate", config.speakingRate)
            addProperty("pitch", config.pitch)
        })
        return GsonUtil.toJson(body)
    }

    /** The synthesized audio (base64 audioContent decoded), null when the answer has none. */
    @Throws(IOException::class)
    private fun synthesize(text: String, voice: VoiceSelectionParams, config: AudioConfig): ByteArray? {
        val request = Request.Builder()
            .url(endpoint("text:synthesize"))
            .post(synthesizeRequestJson(text, voice, config).toRequestBody(JSON))
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string()
            if (!response.isSuccessful || body.isNullOrEmpty()) {
                AppLog.warn("GoogleCloudTTS: synthesize failed, HTTP ${response.code}")
                return null
            }
            // A missing audioContent field returns null, so start plays nothing.
            val content = JsonParser.parseString(body).asJsonObject.get("audioContent")?.asString
                ?: return null
            return Base64.decode(content, Base64.DEFAULT)
        }
    }

    private fun endpoint(path: String) =
        baseUrl.trimEnd('/').plus("/").plus(path).toHttpUrl().newBuilder()
            .addQueryParameter("key", apiKey)
            .build()

    private fun play(audio: ByteArray) {
        synchronized(lock) {
            // The old player is released before the initialise check, so a start while paused
            // still stops the previous audio.
            releasePlayer()
            if (!initialise) return
            val player = MediaPlayer()
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            )
            player.setDataSource(ByteArrayDataSource(audio))
            // Releases only if this player is still current, so a late completion of a replaced
            // player leaves the new one alone.
            player.setOnCompletionListener { synchronized(lock) { if (mediaPlayer === it) releasePlayer() } }
            try {
                player.prepare()
                player.start()
                // Set only after a successful start, so a failed prepare leaves no player for
                // pause and resume.
                mediaPlayer = player
            } catch (e: Exception) {
                AppLog.error("GoogleCloudTTS: playback failed. $e")
                player.release()
            }
        }
    }

    fun pause() {
        synchronized(lock) {
            val player = mediaPlayer ?: return
            if (player.isPlaying) {
                player.pause()
                pausedPosition = player.currentPosition
            }
        }
    }

    fun resume() {
        synchronized(lock) {
            val player = mediaPlayer ?: return
            // Resumes only a pause made by pause(); after a completion or a new start
            // pausedPosition is -1, and nothing restarts while initialise is false.
            if (initialise && pausedPosition >= 0 && !player.isPlaying) {
                player.seekTo(pausedPosition)
                player.start()
                pausedPosition = -1
            }
        }
    }

    private fun releasePlayer() {
        mediaPlayer?.let {
            try {
                it.stop()
            } catch (_: IllegalStateException) {
            }
            it.release()
        }
        mediaPlayer = null
        pausedPosition = -1
    }

    private class ByteArrayDataSource(private val data: ByteArray) : MediaDataSource() {
        override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
            // -1 at or past the end marks end of stream. For example, with 1000 bytes, position
            // 900 and size 4096 copies 100 bytes.
            if (position >= data.size) return -1
            val count = minOf(size.toLong(), data.size - position).toInt()
            System.arraycopy(data, position.toInt(), buffer, offset, count)
            return count
        }

        override fun getSize(): Long = data.size.toLong()

        override fun close() {}
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
