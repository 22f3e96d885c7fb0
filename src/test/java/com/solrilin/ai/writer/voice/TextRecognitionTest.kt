package com.solrilin.ai.writer.voice

import com.solrilin.ai.writer.waitFor
import com.solrilin.ai.writer.startApp
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import com.canhub.cropper.CropImage
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ui.textrecognition.TextRecognitionActivity
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.StoragePermissions

/**
 * Text from an image: the scan icon on Writing opens TextRecognitionActivity; there "Use image"
 * goes to the cropper, whose result (a PNG with printed words, as the gallery gives it) is read by
 * the still TextRecognitionProcessor (ML Kit's API, the tesseract stand-in behind it); the
 * activity hands the words back and they end in Writing's input.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRecognitionTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun wordsOfAPickedImageEndInTheInput() {
        val app = startApp()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, StoragePermissions.primary(), *listOfNotNull(StoragePermissions.optional()).toTypedArray())
        val (host, writing) = hostWriting()

        writing.tap(R.id.ivScan)
        val scan = shadowOf(host.get()).nextStartedActivityForResult
        assertEquals(TextRecognitionActivity::class.java.name, scan.intent.component?.className)
        val recognition = Robolectric.buildActivity(TextRecognitionActivity::class.java, scan.intent).setup().get()

        recognition.findViewById<View>(R.id.tv_use_image)!!.performClick()
        val crop = shadowOf(recognition).nextStartedActivityForResult
        val lines = listOf("Dear team", "Please review the report")
        val image = Uri.fromFile(renderPng(app, lines))
        val picked = CropImage.ActivityResult(image, image, null, FloatArray(8), Rect(), 0, Rect(), 1)
        shadowOf(recognition).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, picked))
        waitFor("the recognized text", 60_000, Duration.ofMillis(100)) { recognition.isFinishing }

        val result = shadowOf(recognition)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(host.get()).receiveResult(scan.intent, result.resultCode, result.resultIntent)
        waitFor("the words in the input", tick = Duration.ofMillis(100)) { writing.resultView.getUserInput().isNotEmpty() }
        assertEquals(lines.joinToString("\n"), writing.resultView.getUserInput())
    }

    /** Black words on white, one line each, written out as a PNG as a gallery holds it. */
    private fun renderPng(app: MainApplication, lines: List<String>): File {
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
