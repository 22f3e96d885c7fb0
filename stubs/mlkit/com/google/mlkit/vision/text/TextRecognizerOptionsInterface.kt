// Stand-in for ML Kit's recognizer options interface (see TextRecognition.kt in this folder).
package com.google.mlkit.vision.text

interface TextRecognizerOptionsInterface {
    /** The tesseract language the stand-in reads with. */
    val tesseractLanguage: String
}
