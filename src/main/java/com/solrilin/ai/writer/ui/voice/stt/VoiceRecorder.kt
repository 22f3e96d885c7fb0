package com.solrilin.ai.writer.ui.voice.stt

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import kotlin.math.abs

/**
 * Captures 16-bit mono PCM from the microphone on a thread of its own and tells the callback when
 * voice starts, hands it each buffer from then on, and tells it when voice ends: after
 * SPEECH_TIMEOUT_MILLIS without a buffer loud enough, after MAX_SPEECH_LENGTH_MILLIS of speech, or
 * on [dismiss]/[stop]. Buffers before the first loud one are not passed on. The caller must hold
 * RECORD_AUDIO.
 */
class VoiceRecorder(private val callback: Callback) {

    interface Callback {
        /** Voice was first heard; [sampleRate] is known from here on. */
        fun onVoiceStart()

        /** The first [size] bytes of [data] are the newest PCM (LINEAR16, little-endian, mono). */
        fun onVoice(data: ByteArray?, size: Int)

        /** The voice ended (silence, length limit, dismiss or stop). */
        fun onVoiceEnd()
    }

    private val lock = Any()
    private var audioRecord: AudioRecord? = null
    private var thread: Thread? = null
    private var buffer: ByteArray? = null

    /** When the current voice started, 0 while none is going on. */
    @Volatile
    private var voiceStartedMillis: Long = 0

    @Volatile
    private var lastVoiceHeardMillis: Long = Long.MAX_VALUE

    /** The sample rate of the running capture, 0 when none runs. */
    val sampleRate: Int
        get() = audioRecord?.sampleRate ?: 0

    /**
     * Starts capturing; an earlier capture of this recorder is stopped first.
     * @throws RuntimeException when no sample rate can be opened.
     */
    fun start() {
        stop()
        val record = createAudioRecord() ?: throw RuntimeException("Cannot instantiate VoiceRecorder")
        audioRecord = record
        record.startRecording()
        thread = Thread(ProcessVoice(record), "VoiceRecorder").apply {
            isDaemon = true
            start()
        }
    }

    /**
     * Ends the current voice (the callback's onVoiceEnd) and releases the microphone, after the
     * buffer being read has been handed over.
     */
    fun stop() {
        synchronized(lock) {
            release(dismissFirst = true)
        }
    }

    /**
     * Releases the microphone at once, without waiting for the buffer being read; the current
     * voice still ends, so the recognition stream is closed.
     */
    fun stopImmediately() {
        val record = audioRecord
        thread?.interrupt()
        try {
            record?.stop()
        } catch (_: IllegalStateException) {
        }
        synchronized(lock) {
            release(dismissFirst = true)
        }
    }

    /** Ends the current voice without stopping the capture; the next loud buffer starts a new one. */
    fun dismiss() {
        synchronized(lock) {
            if (voiceStartedMillis != 0L) {
                voiceStartedMillis = 0
                callback.onVoiceEnd()
            }
        }
    }

    private fun release(dismissFirst: Boolean) {
        if (dismissFirst) dismiss()
        thread?.interrupt()
        thread = null
        audioRecord?.let { record ->
            try {
                record.stop()
            } catch (_: IllegalStateException) {
            }
            record.release()
        }
        audioRecord = null
        buffer = null
    }

    /** The first candidate rate whose AudioRecord initializes, with a buffer of its minimum size. */
    @SuppressLint("MissingPermission")
    private fun createAudioRecord(): AudioRecord? {
        for (rate in SAMPLE_RATE_CANDIDATES) {
            val sizeInBytes = AudioRecord.getMinBufferSize(rate, CHANNEL, ENCODING)
            if (sizeInBytes <= 0) continue
            val record = AudioRecord(MediaRecorder.AudioSource.MIC, rate, CHANNEL, ENCODING, sizeInBytes)
            if (record.state == AudioRecord.STATE_INITIALIZED) {
                buffer = ByteArray(sizeInBytes)
                return record
            }
            record.release()
        }
        return null
    }

    private inner class ProcessVoice(private val record: AudioRecord) : Runnable {
        override fun run() {
            while (true) {
                synchronized(lock) {
                    if (Thread.currentThread().isInterrupted || audioRecord !== record) return
                    val data = buffer ?: return
                    val size = record.read(data, 0, data.size)
                    if (size <= 0) return@synchronized
                    val now = System.currentTimeMillis()
                    if (isHearingVoice(data, size)) {
                        if (voiceStartedMillis == 0L) {
                            voiceStartedMillis = now
                            callback.onVoiceStart()
                        }
                        callback.onVoice(data, size)
                        lastVoiceHeardMillis = now
                        if (now - voiceStartedMillis > MAX_SPEECH_LENGTH_MILLIS) end()
                    } else if (voiceStartedMillis != 0L) {
                        callback.onVoice(data, size)
                        if (now - lastVoiceHeardMillis > SPEECH_TIMEOUT_MILLIS) end()
                    }
                }
            }
        }

        private fun end() {
            voiceStartedMillis = 0
            callback.onVoiceEnd()
        }

        /** Whether any 16-bit little-endian sample of the buffer is louder than the threshold. */
        private fun isHearingVoice(buffer: ByteArray, size: Int): Boolean {
            var i = 0
            while (i < size - 1) {
                val sample = (buffer[i + 1].toInt() shl 8) or (buffer[i].toInt() and 0xff)
                if (abs(sample) > AMPLITUDE_THRESHOLD) return true
                i += 2
            }
            return false
        }
    }

    companion object {
        private val SAMPLE_RATE_CANDIDATES = intArrayOf(16000, 11025, 22050, 44100)
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
        private const val AMPLITUDE_THRESHOLD = 1500
        private const val SPEECH_TIMEOUT_MILLIS = 2000
        private const val MAX_SPEECH_LENGTH_MILLIS = 30 * 1000
    }
}
