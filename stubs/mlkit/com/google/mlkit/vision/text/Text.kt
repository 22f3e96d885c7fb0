// Stand-in for ML Kit's com.google.mlkit.vision.text.Text (see TextRecognition.kt in this folder):
// the recognized text as blocks of lines of elements (words), each with its box, built by the
// tesseract stand-in from its word table. Members are properties, so Kotlin callers read them as
// they read the real Java getters (text, textBlocks, lines, elements, boundingBox).
package com.google.mlkit.vision.text

import android.graphics.Rect

class Text(val textBlocks: List<TextBlock>) {
    /** The blocks' texts separated by newlines. */
    val text: String get() = textBlocks.joinToString("\n") { it.text }

    abstract class TextBase internal constructor(val text: String, val boundingBox: Rect?)

    class TextBlock(text: String, boundingBox: Rect?, val lines: List<Line>) : TextBase(text, boundingBox)

    class Line(text: String, boundingBox: Rect?, val elements: List<Element>) : TextBase(text, boundingBox)

    class Element(text: String, boundingBox: Rect?) : TextBase(text, boundingBox)
}
