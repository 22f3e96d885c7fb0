package com.solrilin.ai.writer.voice

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.solrilin.ai.writer.ui.textrecognition.GraphicOverlay
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.BitmapLoader
import unnamed.TextRecognitionCallback2
import unnamed.TextRecognitionProcessor

/**
 * The gallery path of text recognition: an image with printed words, picked as a file, is loaded by
 * BitmapLoader and read by the still TextRecognitionProcessor (ML Kit's API, the tesseract
 * stand-in behind it), whose callback gets those words as blocks, lines and elements.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRecognitionTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun printedWordsComeBackAsText() {
        val lines = listOf("Dear team", "Please review the report")
        val uri = Uri.fromFile(renderPng(lines))

        val bitmap = BitmapLoader.decode(app.contentResolver, uri)
        assertNotNull("the picked image loads", bitmap)

        var result: Text? = null
        var failure: Exception? = null
        val processor = TextRecognitionProcessor(app, TextRecognizerOptions.Builder().build(), object : TextRecognitionCallback2 {
            override fun onSuccess(text: Text) {
                result = text
            }

            override fun onFailure(e: Exception) {
                failure = e
            }
        }).apply {
            setStillMode()
            prepareStillDetection()
        }
        val overlay = GraphicOverlay(app).apply { setImageDimensions(bitmap!!.width, bitmap.height, false) }
        processor.processBitmap(bitmap, overlay)

        val deadline = System.currentTimeMillis() + 60_000
        while (result == null && failure == null) {
            check(System.currentTimeMillis() < deadline) { "no recognition result" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        processor.stop()

        assertNull(failure)
        val text = result!!
        assertEquals(lines.joinToString("\n"), text.text)
        val recognizedLines = text.textBlocks.flatMap { it.lines }
        assertEquals(lines, recognizedLines.map { it.text })
        assertEquals(lines.flatMap { it.split(" ") }, recognizedLines.flatMap { line -> line.elements.map { it.text } })
        recognizedLines.forEach { assertNotNull(it.boundingBox) }
    }

    /** Black words on white, one line each, written out as a PNG as a gallery holds it. */
    private fun renderPng(lines: List<String>): File {
        val bitmap = Bitmap.createBitmap(1200, 120 + 100 * lines.size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textSize = 64f
            typeface = Typeface.SANS_SERIF
        }
        lines.forEachIndexed { i, line -> canvas.drawText(line, 60f, 120f + 100f * i, paint) }
        val file = File(app.cacheDir, "picked.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
