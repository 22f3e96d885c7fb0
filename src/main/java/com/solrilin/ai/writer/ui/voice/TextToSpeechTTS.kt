/*
 * Wraps the platform TextToSpeech engine as a lifecycle observer. Construction creates the engine,
 * sets it to US English once it initializes, and shows a toast when that language is missing or
 * unsupported. When the observed owner pauses, speech stops. When it is destroyed, the engine is
 * released and the reference is nulled, so later speak and pause calls do nothing.
 */
package com.solrilin.ai.writer.ui.voice

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import co.solvaza.library.extension.showToast
import com.solrilin.ai.writer.R
import java.util.Locale

class TextToSpeechTTS(val context: Context) : DefaultLifecycleObserver {
    private var textToSpeech: TextToSpeech? = null
    
    init {
        textToSpeech = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = textToSpeech?.setLanguage(Locale.US)
                // If your device doesn't support language you set above
                if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    val toast = context.getString(R.string.this_language_is_not_supported)
                    context.showToast(toast)
                }
            }
        }
    }

    private fun shutdown() {
        // The early return makes repeated calls harmless.
        if (textToSpeech == null) return
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        shutdown()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        pause()
    }

    fun pause() {
        textToSpeech?.stop()
    }

    fun speak(result: String?) {
        if (result.isNullOrEmpty()) {
            return
        }
        // QUEUE_FLUSH drops whatever is playing or queued, so each call replaces the previous text
        // instead of adding to it.
        textToSpeech?.speak(result, TextToSpeech.QUEUE_FLUSH, null, "")
    }
}
