// Stand-in for ML Kit's Latin-script recognizer options (see stubs/mlkit/.../text/TextRecognition.kt):
// the Builder the app calls; the stand-in reads English with tesseract.
package com.google.mlkit.vision.text.latin

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class TextRecognizerOptions private constructor() : TextRecognizerOptionsInterface {
    override val tesseractLanguage: String get() = "eng"

    class Builder {
        fun build(): TextRecognizerOptions = TextRecognizerOptions()
    }
}
