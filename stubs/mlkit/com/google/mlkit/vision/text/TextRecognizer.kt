// Stand-in for ML Kit's TextRecognizer (see TextRecognition.kt in this folder).
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

interface TextRecognizer : Closeable {
    /** Recognizes the image's text; the task completes on a worker thread. */
    fun process(image: InputImage): Task<Text>

    override fun close()
}
