/*
 * Implements TextRecognitionCallback2 with empty handlers, so recognition results and failures are
 * discarded.
 */
package com.solrilin.ai.writer.ui.textrecognition

import com.google.mlkit.vision.text.Text
import unnamed.TextRecognitionCallback2

class NoOpResultCallback : TextRecognitionCallback2 {
    override fun onSuccess(text: Text) {}

    override fun onFailure(e: Exception) {}
}
