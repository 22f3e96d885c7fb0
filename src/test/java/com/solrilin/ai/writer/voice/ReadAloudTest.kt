package com.solrilin.ai.writer.voice

import com.solrilin.ai.writer.waitFor
import com.solrilin.ai.writer.startApp
import android.speech.tts.TextToSpeech
import androidx.core.os.bundleOf
import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.history.saveEntry
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.Endpoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import unnamed.HistoryUseCase

/**
 * Read aloud on the platform engine (the remote-config default): the speaker icon on a Writing
 * result hands its text to Android's TextToSpeech (Robolectric's), which stops when the screen
 * pauses and is released with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class ReadAloudTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun theSpeakerOnAResultReadsItAloud() {
        startApp()
        // The first run's free uses, as MainActivity gives them
        DailyFreeUsageHelper.initFreeUsage(GlobalContext.get().get<BaseSharePreference>())
        val id = GlobalContext.get().get<HistoryUseCase>().saveEntry(Endpoint.WRITING, "the sea")
        val (host, writing) = hostWriting(bundleOf("KEY_BUNDLE_HOME_TO_RESULT" to id))
        waitFor("the saved result") { writing.resultView.getResultContent().isNotEmpty() }
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)

        writing.tap(R.id.ivVolume)
        assertEquals("result of the sea", engine.lastSpokenText)
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.queueMode)

        host.pause()
        assertTrue("speech stops when the screen pauses", engine.isStopped)
        host.stop().destroy()
        assertTrue("the engine is released with the screen", engine.isShutdown)
    }
}
