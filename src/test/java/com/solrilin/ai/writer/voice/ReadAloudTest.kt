package com.solrilin.ai.writer.voice

import android.app.Application
import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.solrilin.ai.writer.ui.voice.TextToSpeechTTS
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

/**
 * Read aloud on the platform engine: TextToSpeechTTS hands a result's text to Android's
 * TextToSpeech (Robolectric's), in US English, newest text first, and follows the screen's
 * lifecycle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReadAloudTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun aResultIsSpokenByThePlatformEngine() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        val reader = TextToSpeechTTS(app)
        owner.registry.addObserver(reader)
        owner.registry.currentState = Lifecycle.State.RESUMED

        val engine = ShadowTextToSpeech.getLastTextToSpeechInstance()
        val shadow = shadowOf(engine)
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        shadow.onInitListener.onInit(TextToSpeech.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Locale.US, shadow.currentLanguage)

        reader.speak("")
        assertNull("empty text is not spoken", shadow.lastSpokenText)

        val result = "Thank you for the report. I will review it tomorrow."
        reader.speak(result)
        assertEquals(result, shadow.lastSpokenText)
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadow.queueMode)

        owner.registry.currentState = Lifecycle.State.STARTED
        assertTrue("speech stops when the screen pauses", shadow.isStopped)

        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertTrue("the engine is released with the screen", shadow.isShutdown)
        reader.speak("after the end")
        assertEquals(listOf(result), shadow.spokenTextList)
    }
}
