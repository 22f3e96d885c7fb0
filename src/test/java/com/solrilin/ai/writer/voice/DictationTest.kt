package com.solrilin.ai.writer.voice

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Looper
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.SpeechToTextListener
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.ui.voice.SpeechToTextManager
import com.solrilin.ai.writer.ui.voice.stt.SpeechAPI
import com.solrilin.ai.writer.ui.voice.stt.SpeechApiAddress
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import speech.SpeechServerStub
import unnamed.AppRemoteConfig

/**
 * Dictation end to end: speech made with espeak-ng comes in through Robolectric's audio source as
 * a microphone would give it, VoiceRecorder hears it, SpeechAPI streams it (with the token the
 * service-account file earns) to the Speech stand-in at the address the remote-config defaults
 * give, and SpeechToTextManager's listener gets pocketsphinx's words.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DictationTest {
    private lateinit var app: Application
    private lateinit var server: SpeechServerStub

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        applyRemoteConfigDefaults(app)
        app.getSharedPreferences("SpeechService", Context.MODE_PRIVATE).edit().clear().commit()
        val credential = app.resources.openRawResource(R.raw.credential).use { String(it.readBytes()) }
        val address = SpeechApiAddress.parse(AppRemoteConfig.speechApiAddress())
        assertEquals("127.0.0.1", address.host)
        assertTrue(address.plaintext)
        server = SpeechServerStub(credential, address.port).start()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        server.stop()
    }

    @Test
    fun spokenWordsReachTheListener() {
        val pcm = speak("hello world")
        ShadowAudioRecord.setSource(MicrophoneSource(pcm, SAMPLE_RATE))

        val api = SpeechAPI(app)
        waitFor("the Speech channel") { api.isReady }
        assertEquals(1, server.tokensIssued)

        val manager = SpeechToTextManager(api)
        val heard = CopyOnWriteArrayList<Pair<String?, Boolean>>()
        var started = false
        manager.startRecording(object : SpeechToTextListener {
            override fun onSpeakStarted() {
                started = true
            }

            override fun onSpeakTextChanged(text: String?, isFinal: Boolean) {
                heard.add(text to isFinal)
            }
        })
        waitFor("a final transcript", 60_000) { heard.any { it.second } }

        assertTrue("the listener heard the voice start", started)
        val final = heard.first { it.second }.first
        assertEquals("hello world", final)
        assertEquals(final, manager.getLastRecognizedText())

        // Teardown reaches the API: its channel is shut down.
        manager.stopRecording("test")
        manager.destroy()
        waitFor("the API's teardown") { !api.isReady }
    }

    @Test
    fun aCachedTokenIsUsedWhileItIsValid() {
        val first = SpeechAPI(app)
        waitFor("the first channel") { first.isReady }
        val second = SpeechAPI(app)
        waitFor("the second channel") { second.isReady }
        assertEquals("the second client reuses the cached token", 1, server.tokensIssued)
        first.destroy()
        second.destroy()
        assertFalse(first.isReady)
    }

    /** espeak-ng's voice for [text], as 16 kHz 16-bit mono PCM (sox converts it). */
    private fun speak(text: String): ByteArray {
        val wav = File.createTempFile("espeak", ".wav")
        val raw = File.createTempFile("espeak", ".raw")
        try {
            run("espeak-ng", "-v", "en-us+m3", "-s", "150", "-w", wav.absolutePath, text)
            run("sox", wav.absolutePath, "-r", SAMPLE_RATE.toString(), "-c", "1", "-b", "16", "-e", "signed-integer",
                "-t", "raw", raw.absolutePath)
            return raw.readBytes()
        } finally {
            wav.delete()
            raw.delete()
        }
    }

    private fun run(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertEquals("${command[0]}: $output", 0, process.waitFor())
    }

    private fun waitFor(what: String, timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * A microphone: half a second of silence, the speech, then silence, each read taking as long
     * as the audio it gives.
     */
    private class MicrophoneSource(speech: ByteArray, private val rate: Int) : ShadowAudioRecord.AudioRecordSource {
        private val audio = ByteArray(rate) + speech
        private var position = 0

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            val size = sizeInBytes and 1.inv()
            for (i in 0 until size) {
                audioData[offsetInBytes + i] = if (position + i < audio.size) audio[position + i] else 0
            }
            position += size
            Thread.sleep(size * 1000L / (rate * 2))
            return size
        }
    }

    companion object {
        private const val SAMPLE_RATE = 16000
    }
}
