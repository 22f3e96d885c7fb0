package com.solrilin.ai.writer.voice

import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.waitFor
import com.solrilin.ai.writer.startApp
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageView
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.start.click
import com.solrilin.ai.writer.start.find
import com.solrilin.ai.writer.ui.homefeature.FeatureHomeFragment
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
 * Text from an image, from Home: its scan icon opens TextRecognitionActivity; there "Use image"
 * opens the cropper, which takes a PNG with printed words from the gallery (as a gallery hands it)
 * and shows its Crop action in the action bar; Crop writes the cropped image, which the still
 * TextRecognitionProcessor reads (ML Kit's API, the tesseract stand-in behind it); the activity
 * hands the words back and they end in Home's input.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextRecognitionTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun theCropperShowsItsCropActionAndThePickedImagesWordsEndInHomesInput() {
        val app = startApp()
        // Robolectric has no EGL: the cropper's texture-size probe gets the size it falls back to
        Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize").apply { isAccessible = true }.setInt(null, 2048)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, StoragePermissions.primary(), *listOfNotNull(StoragePermissions.optional()).toTypedArray())
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val input = (main.navHost().childFragmentManager.primaryNavigationFragment as FeatureHomeFragment).getViewbinding()!!.featureInput

        input.findViewById<View>(R.id.ivScan)!!.performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        val recognition = Robolectric.buildActivity(TextRecognitionActivity::class.java, scan.intent).setup().get()
        recognition.findViewById<View>(R.id.tv_use_image)!!.performClick()
        val cropping = shadowOf(recognition).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropping.intent).setup().get()
        val gallery = shadowOf(cropper).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.action)
        val lines = listOf("Dear team", "Please review the report")
        shadowOf(cropper).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(renderPng(app, lines))))

        waitFor("the image in the cropper", tick = Duration.ofMillis(100)) { cropper.findViewById<CropImageView>(com.canhub.cropper.R.id.cropImageView)!!.imageUri != null }
        click(checkNotNull(find(cropper.window.decorView, "Crop")) { "no Crop action on screen" })
        waitFor("the cropped image", 20_000, Duration.ofMillis(100)) { cropper.isFinishing }
        shadowOf(recognition).receiveResult(cropping.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        waitFor("the recognized text", 60_000, Duration.ofMillis(100)) { recognition.isFinishing }

        shadowOf(main).receiveResult(scan.intent, shadowOf(recognition).resultCode, shadowOf(recognition).resultIntent)
        waitFor("the words in Home's input", tick = Duration.ofMillis(100)) { input.getContent().isNotEmpty() }
        assertEquals(lines.joinToString("\n"), input.getContent())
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
