package unnamed

/**
 * A view that shows a voice recording and can end it.
 */
interface RecordingController {
    fun stopRecording(onStopRecord: (() -> Unit)?)
}
