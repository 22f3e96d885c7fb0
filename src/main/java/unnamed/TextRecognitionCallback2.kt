/*
 * Callback that receives the ML Kit text recognition result or its failure exception.
 */
package unnamed

import com.google.mlkit.vision.text.Text

interface TextRecognitionCallback2 {
    fun onSuccess(text: Text)
    fun onFailure(e: Exception)
}
