package com.solrilin.ai.writer.voice

import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.waitFor
import com.solrilin.ai.writer.startApp
import aiserver.AiServerStub
import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioRecord
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.features.HostActivity
import com.solrilin.ai.writer.start.click
import com.solrilin.ai.writer.start.find
import com.solrilin.ai.writer.ui.homefeature.FeatureHomeFragment
import com.solrilin.ai.writer.ui.voice.SpeechToTextManager
import com.solrilin.ai.writer.ui.voice.stt.Listener
import com.solrilin.ai.writer.ui.voice.stt.SpeechAPI
import com.solrilin.ai.writer.ui.voice.stt.SpeechApiAddress
import com.solrilin.ai.writer.ui.writing.WritingFragment
import java.io.File
import java.net.URI
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import speech.SpeechServerStub
import unnamed.AppRemoteConfig
import unnamed.ServerConfig

/** The Writing screen in a host activity, as the app's Koin modules join it. */
internal fun hostWriting(args: Bundle = Bundle()): Pair<ActivityController<HostActivity>, WritingFragment> {
    // setup takes the activity through create, start and resume, so its fragment manager can
    // commit.
    val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    val fragment = WritingFragment().apply { arguments = args }
    // commitNow adds the fragment at once. The idle that follows runs any work it posted.
    controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return controller to fragment
}

/**
 * Throws through !! once the fragment's view is gone.
 */
internal val WritingFragment.resultView get() = getViewbinding()!!.resultView

/** Taps one of the result view's icons. */
internal fun WritingFragment.tap(id: Int) = resultView.findViewById<View>(id)!!.performClick()

/**
 * Dictation: the mic on Writing and on Home, with speech made by espeak-ng coming in through
 * Robolectric's audio source as a microphone gives it; SpeechAPI streams it (with the token the
 * service-account file earns) to the Speech stand-in at the address the remote-config defaults
 * give, and pocketsphinx's words end in the screen's input. The app-wide API outlives a closed
 * screen, and a session ends by itself 8 s (the looper's clock) after its final result.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class DictationTest {
    private lateinit var app: MainApplication
    private lateinit var server: SpeechServerStub

    @Before
    fun setUp() {
        app = startApp()
        val credential = app.resources.openRawResource(R.raw.credential).use { String(it.readBytes()) }
        val address = SpeechApiAddress.parse(AppRemoteConfig.speechApiAddress())
        assertEquals("127.0.0.1", address.host)
        server = SpeechServerStub(credential, address.port).start()
    }

    @After
    fun tearDown() {
        // A recorder left running would read the next test's microphone
        GlobalContext.get().get<SpeechToTextManager>().stopRecording(immediately = true)
        // Cleared after recording stops, so no later read finds this test's source.
        ShadowAudioRecord.clearSource()
        server.stop()
        // Last, because stopRecording above still fetches its manager through Koin.
        stopKoin()
    }

    @Test
    fun theMicOnWritingPutsTheSpokenWordsInTheInput() {
        // Granted in advance, so tapping the mic starts recording without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Set before the screen is built, so the first read already gets this speech.
        ShadowAudioRecord.setSource(MicrophoneSource(speak("hello world"), SAMPLE_RATE))
        val (_, writing) = hostWriting()
        // The mic is tapped only once the app-wide channel is ready.
        waitFor("the Speech channel") { GlobalContext.get().get<SpeechAPI>().isReady }

        writing.tap(R.id.icVoice)
        // 60 s, because the source reads in real time and recognition adds its own delay.
        waitFor("the words in the input", 60_000) { writing.resultView.getUserInput() == "hello world" }
    }

    /** Home, its Generate opening Writing (the AI server stand-in answers) and Back closing it. */
    private fun homeAfterWritingClosed(main: MainActivity, onWriting: (WritingFragment) -> Unit = {}): FeatureHomeFragment {
        val ai = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!, URI(ServerConfig.baseUrl()).port).start()
        try {
            home(main).getViewbinding()!!.featureInput.setContent("the sea")
            // Found by its shown text, as a user would find it.
            click(find(main.window.decorView, "Generate")!!)
            waitFor("Writing", tick = Duration.ofMillis(100)) { main.navHost().navController.currentDestination?.id == R.id.writingFragment }
            val writing = main.navHost().childFragmentManager.primaryNavigationFragment as WritingFragment
            waitFor("the result", tick = Duration.ofMillis(100)) { writing.resultView.getResultContent().isNotEmpty() }
            onWriting(writing)
            main.onBackPressedDispatcher.onBackPressed()
            // Waits until the fragment is removed, not just until the back press is sent.
            waitFor("Writing closed", tick = Duration.ofMillis(100)) { writing !in main.navHost().childFragmentManager.fragments }
        } finally {
            ai.stop()
        }
        // Runs work posted by the back navigation before Home is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Home is read again after Back, not taken from a reference kept earlier.
        return home(main)
    }

    // The cast fails if any other fragment is primary.
    private fun home(main: MainActivity) = main.navHost().childFragmentManager.primaryNavigationFragment as FeatureHomeFragment

    /** Taps Home's mic; the words end in its input as the final result. */
    private fun dictateOnHome(home: FeatureHomeFragment) {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(MicrophoneSource(speak("hello world"), SAMPLE_RATE))
        waitFor("the Speech channel") { GlobalContext.get().get<SpeechAPI>().isReady }
        home.getViewbinding()!!.featureInput.findViewById<View>(R.id.flVoice)!!.performClick()
        // The view model holds the final result; the input is checked after it.
        waitFor("the final words in Home's input", 60_000) { home.viewModel.voiceRecordingContent == "hello world" }
        assertEquals("hello world", home.getViewbinding()!!.featureInput.getContent())
    }

    @Test
    fun theMicOnHomeWorksAfterAFeatureScreenWasOpenedAndClosed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dictateOnHome(homeAfterWritingClosed(main))
    }

    @Test
    fun wordsThatArriveAfterTheirScreenClosedDontEndTheNextSession() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioRecord.setSource(MicrophoneSource(speak("hello world"), SAMPLE_RATE))
        // The same app-wide SpeechAPI the screens use, taken from Koin.
        val api = GlobalContext.get().get<SpeechAPI>()
        waitFor("the Speech channel") { api.isReady }
        // Counts only final results, whichever screen started the session.
        val finals = AtomicInteger()
        api.addListener(object : Listener {
            override fun onSpeechRecognized(text: String?, isFinal: Boolean) {
                if (isFinal) finals.incrementAndGet()
            }
        })
        val home = homeAfterWritingClosed(main) { writing ->
            writing.tap(R.id.icClear)
            assertTrue(writing.resultView.findViewById<View>(R.id.icVoice)!!.isShown)
            writing.tap(R.id.icVoice)
            // Waits for any words at all, so the session is still running when Back closes
            // Writing.
            waitFor("the first words on Writing", 60_000) { writing.resultView.getUserInput().isNotEmpty() }
        }
        // This final result belongs to the session started on Writing, which is closed by now.
        waitFor("the closed screen's final words", 60_000) { finals.get() == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val input = home.getViewbinding()!!.featureInput
        input.findViewById<View>(R.id.flVoice)!!.performClick()
        // Worked timing: the old final result came 5 s plus 3.5 s before this point, 8.5 s in all,
        // past its 8 s end. If that end applied to Home's new session, the wave view would be
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_500))
        assertTrue("Home listens 3.5 s after its mic was tapped", input.findViewById<View>(R.id.cvWaveVoice)!!.isShown)
    }

    @Test
    @Config(shadows = [NoMicrophone::class])
    fun theMicOnADeviceWithoutAMicrophoneSaysRecordingIsUnavailable() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Permission is granted, so the toast can come only from the failed buffer size.
        val input = home(Robolectric.buildActivity(MainActivity::class.java).setup().get()).getViewbinding()!!.featureInput
        input.findViewById<View>(R.id.flVoice)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.recording_is_unavailable), ShadowToast.getTextOfLatestToast())
        assertFalse("not listening", input.findViewById<View>(R.id.cvWaveVoice)!!.isShown)
    }

    @Test
    fun aDictationSessionEndsByItselfEightSecondsAfterTheFinalResult() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = home(main)
        dictateOnHome(home)
        val listening = home.getViewbinding()!!.featureInput.findViewById<View>(R.id.cvWaveVoice)!!
        // 7.5 s then 1.0 s, 8.5 s in all, brackets the 8 s end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7_500))
        assertTrue("still listening 7.5 s after the final result", listening.isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))
        assertFalse("the session ended 8 s after the final result", listening.isShown)
    }

    @Test
    fun aCachedTokenIsUsedWhileItIsValid() {
        // Two clients built beside the app's own, each opening its own channel.
        val first = SpeechAPI(app)
        waitFor("the first channel") { first.isReady }
        val second = SpeechAPI(app)
        waitFor("the second channel") { second.isReady }
        assertEquals("the second client reuses the cached token", 1, server.tokensIssued)
        first.destroy()
        second.destroy()
        assertFalse(first.isReady)
    }

    @Test
    fun aDeniedMicrophoneShowsTheSettingsDialog() {
        // No permission is granted here, so tapping the mic asks for it.
        val (host, writing) = hostWriting()
        writing.tap(R.id.icVoice)
        waitFor("the permission request", tick = Duration.ofMillis(100)) { shadowOf(host.get()).lastRequestedPermission != null }
        val request = shadowOf(host.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // The denial is delivered by calling the callback directly with the request's own code.
        host.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.allow_application_to_access_this_device_permission), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Cleared so the next started activity read is the one the dialog starts.
        shadowOf(host.get()).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(host.get()).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.data.toString())
    }

    /** espeak-ng's voice for [text], as 16 kHz 16-bit mono PCM (sox converts it). */
    private fun speak(text: String): ByteArray {
        // Both temp files are deleted in finally, even when a tool fails.
        val wav = File.createTempFile("espeak", ".wav")
        val raw = File.createTempFile("espeak", ".raw")
        try {
            // The en-us+m3 voice at speed 150, written to a WAV file.
            run("espeak-ng", "-v", "en-us+m3", "-s", "150", "-w", wav.absolutePath, text)
            // Resampled to SAMPLE_RATE, one channel, 16-bit signed integers, with no header.
            run("sox", wav.absolutePath, "-r", SAMPLE_RATE.toString(), "-c", "1", "-b", "16", "-e", "signed-integer",
                "-t", "raw", raw.absolutePath)
            return raw.readBytes()
        } finally {
            wav.delete()
            raw.delete()
        }
    }

    private fun run(vararg command: String) {
        // stderr joins stdout, so the assertion message shows whatever the tool printed.
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        // All output is read before waitFor, so a full pipe cannot stall the process.
        val output = process.inputStream.bufferedReader().readText()
        assertEquals("${command[0]}: $output", 0, process.waitFor())
    }

    /**
     * A microphone: a second of silence, the speech, then silence, each read taking as long
     * as the audio it gives.
     */
    private class MicrophoneSource(speech: ByteArray, private val rate: Int) : ShadowAudioRecord.AudioRecordSource {
        /**
         * 16000 zero bytes first: at 2 bytes per sample that is 8000 samples, half a second at 16
         * kHz.
         */
        private val audio = ByteArray(rate) + speech
        private var position = 0

        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            // Clears the low bit so only whole 16-bit samples are given, for example 3201 becomes
            // 3200.
            val size = sizeInBytes and 1.inv()
            for (i in 0 until size) {
                // Past the end of the audio it gives zeros, so the microphone stays silent from
                // then on.
                audioData[offsetInBytes + i] = if (position + i < audio.size) audio[position + i] else 0
            }
            position += size
            // Sleeps as long as the audio lasts: 3200 bytes × 1000 / 32000 gives 100 ms.
            Thread.sleep(size * 1000L / (rate * 2))
            return size
        }
    }

    companion object {
        private const val SAMPLE_RATE = 16000
    }
}

/** A device without a microphone: no sample rate gets a buffer size. */
@Implements(AudioRecord::class)
class NoMicrophone {
    /**
     * Answers ERROR_BAD_VALUE for every rate, channel and format, so no buffer size can be found.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun getMinBufferSize(sampleRateInHz: Int, channelConfig: Int, audioFormat: Int) = AudioRecord.ERROR_BAD_VALUE
    }
}
