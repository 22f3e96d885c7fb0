/*
 * Connects a microphone recorder to a speech recognition API and passes recognized text to one
 * listener on the main thread. Recorder callbacks stream audio into the SpeechAPI. The API's
 * results come back through recognitionListener into onVoiceToText, which stores the latest text
 * and forwards it. Two 8 s timers end a session: one fires when no non-empty text arrives after
 * startRecording, the other 8 s after the last final result. The stopped flag gates results:
 * stopRecording and destroy set it, and startRecording clears it.
 */
package com.solrilin.ai.writer.ui.voice

import android.os.CountDownTimer
import com.solrilin.ai.writer.bases.SpeechToTextListener
import com.solrilin.ai.writer.ui.voice.stt.Listener
import com.solrilin.ai.writer.ui.voice.stt.SpeechAPI
import com.solrilin.ai.writer.ui.voice.stt.VoiceRecorder
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.Logger

class SpeechToTextManager(api: SpeechAPI?) {
    private val job: CompletableJob = Job()
    /**
     * Main dispatcher, so listener calls and timer restarts run on the main thread in the order
     * they were launched.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

    private var recordTimeoutTimer: CountDownTimer? = null
    private var speechTimeoutTimer: CountDownTimer? = null
    private var voiceRecorder: VoiceRecorder? = null
    private var recognizedText: String? = null
    private var listener: SpeechToTextListener? = null
    /** The app-wide API, shared by every screen's session: destroy leaves it running. */
    private var speechAPI: SpeechAPI? = api
    private var stopped: Boolean = false

    fun destroy() {
        val recorder = voiceRecorder
        // The recorder is captured before the launch, so this stops the recorder that existed at
        // destroy time even if startRecording replaces it. Any exception from stop is swallowed.
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            delay(500)
            try {
                recorder?.stop()
            } catch (e: Exception) {
            }
        }
        clearRecognizedText()
        recordTimeoutTimer?.cancel()
        speechTimeoutTimer?.cancel()
        // Results that arrive after this are dropped, and the closed screen's listener is let go,
        // until the next startRecording.
        listener = null
        stopped = true
    }

    fun getLastRecognizedText(): String? {
        return recognizedText
    }

    private fun onVoiceToText(value: String?, isFinal: Boolean, source: String?) {
        // Results that arrive after stopRecording or destroy are dropped until startRecording
        // clears the flag.
        if (stopped) return
        // A null value, as sent by the record timeout, still overwrites recognizedText and reaches
        // the listener. A non-empty final value cancels the speech timeout, which
        // recognitionListener then restarts.
        scope.launch {
            Logger.d("LOG_SPEECH_TO_TEXT", "source: $source, value: $value, isFinal :$isFinal")
            if (!value.isNullOrEmpty()) {
                recordTimeoutTimer?.cancel()
            }
            recognizedText = value
            listener?.onTextRecognized(value, isFinal)
            if (isFinal) {
                if (!value.isNullOrEmpty()) {
                    speechTimeoutTimer?.cancel()
                }
            }
        }
    }

    fun clearRecognizedText() {
        recognizedText = null
    }

    /** False when the recorder can't start, for example on a device without a microphone. */
    fun startRecording(listener: SpeechToTextListener): Boolean {
        stopped = false
        this.listener = listener
        try {
            // An earlier recorder is stopped before it is replaced. If stop or start throws, the
            // method returns false with the listener set and stopped already cleared.
            voiceRecorder?.stop()
            voiceRecorder = VoiceRecorder(voiceCallback).apply {
                start()
            }
            // CountDownTimer.start runs the full 8 s again. It is reached only when the recorder
            // started without throwing.
            recordTimeoutTimer?.start()
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun stopRecording(source: String? = null, immediately: Boolean = false) {
        Logger.d("LOG_SPEECH_TO_TEXT", "stopRecording, source: $source")
        stopped = true
        recordTimeoutTimer?.cancel()
        speechTimeoutTimer?.cancel()
        try {
            // The immediately flag chooses between stopImmediately and stop. Failures here are
            // only logged.
            voiceRecorder?.let { recorder -> if (immediately) recorder.stopImmediately() else recorder.stop() }
        } catch (e: Exception) {
            Logger.d("LOG_SPEECH_TO_TEXT", e.message.toString())
        }
    }

    // Start Misc

    private val voiceCallback = object : VoiceRecorder.Callback {

        override fun onVoiceStart() {
            voiceRecorder?.let {
                // Recognition starts with the current recorder's sample rate. Nothing happens when
                // no recorder is set.
                speechAPI?.startRecognizing(it.sampleRate)
            }
        }

        override fun onVoice(data: ByteArray?, size: Int) {
            speechAPI?.recognize(data, size)
        }

        override fun onVoiceEnd() {
            speechAPI?.finishRecognizing()
        }
    }

    private val recognitionListener = object : Listener {
        override fun onSpeechRecognized(text: String?, isFinal: Boolean) {
            // Empty results are ignored, so they neither cancel timers nor overwrite the stored
            // text.
            if (text.isNullOrEmpty()) return
            onVoiceToText(text, isFinal, "onSpeechRecognized")
            if (!isFinal) return
            // Each final result restarts the 8 s window, so the session times out 8 s after the
            // last final result. Posted after onVoiceToText's block, which cancels the timer.
            scope.launch {
                if (stopped) return@launch
                speechTimeoutTimer?.cancel()
                speechTimeoutTimer?.start()
            }
        }
    }

    // End Misc

    init {
        speechAPI?.addListener(recognitionListener)
        // Fires 8 s after startRecording when no non-empty text arrived. stopRecording sets
        // stopped first, so the onVoiceToText(null) call below returns early and the listener
        // receives only onTimeout.
        recordTimeoutTimer = object : CountDownTimer(8000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                stopRecording(
                    source = "onFinish timerRecordTimeout"
                )
                onVoiceToText(value = null, isFinal = false, source = "timerRecordTimeout")
                listener?.onTimeout()
            }
        }

        // Fires 8 s after the last final result. stopRecording sets stopped before onVoiceToText
        // runs, so that call returns early. The listener gets onTimeout, and the last text stays
        // readable through getLastRecognizedText.
        speechTimeoutTimer = object : CountDownTimer(8000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                voiceRecorder?.dismiss()
                stopRecording(
                    source = "onFinish timerSpeechTimeout"
                )
                onVoiceToText(
                    value = recognizedText,
                    isFinal = true,
                    source = "timerSpeechTimeout"
                )
                listener?.onTimeout()
            }
        }
    }
}
