package unnamed

/**
 * Receives the text that the text recognition screen returns (null when it returned none).
 */
interface TextRecognitionCallback {
    fun onTextRecognized(data: String?)
}
