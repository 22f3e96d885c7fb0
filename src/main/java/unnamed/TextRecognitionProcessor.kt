package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.solrilin.ai.writer.ui.textrecognition.GraphicOverlay
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Text recognition with ML Kit's recognizer for the given options. Results (text or failure) go to
 * the callback on the main thread, and the recognized lines are boxed on the overlay.
 *
 * Live mode ([initialize]) takes camera frames, skipping a frame while the one before is still
 * being read; still mode ([setStillMode], [prepareStillDetection]) takes bitmaps and ignores
 * frames.
 */
class TextRecognitionProcessor(
    private val context: Context,
    private val options: TextRecognizerOptions,
    private val callback: TextRecognitionCallback2,
) : ImageProcessor {
    private var recognizer: TextRecognizer? = null
    private var stillMode = false
    private val busy = AtomicBoolean(false)

    @Volatile
    private var stopped = false

    /** Prepares the recognizer for camera frames. */
    fun initialize() {
        stillMode = false
        ensureRecognizer()
    }

    fun setStillMode() {
        stillMode = true
    }

    /** Prepares the recognizer for still images. */
    fun prepareStillDetection() {
        ensureRecognizer()
    }

    private fun ensureRecognizer(): TextRecognizer {
        return recognizer ?: TextRecognition.getClient(options).also {
            recognizer = it
            stopped = false
        }
    }

    override fun processBitmap(bitmap: Bitmap?, graphicOverlay: GraphicOverlay) {
        if (stopped || bitmap == null) return
        detect(InputImage.fromBitmap(bitmap, 0), graphicOverlay, onDone = {})
    }

    override fun processImageProxy(image: ImageProxy, graphicOverlay: GraphicOverlay) {
        val mediaImage = image.image
        if (stopped || stillMode || mediaImage == null || !busy.compareAndSet(false, true)) {
            image.close()
            return
        }
        val input = try {
            InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)
        } catch (e: Exception) {
            busy.set(false)
            image.close()
            callback.onFailure(e)
            return
        }
        detect(input, graphicOverlay, onDone = {
            busy.set(false)
            image.close()
        })
    }

    private fun detect(image: InputImage, graphicOverlay: GraphicOverlay, onDone: () -> Unit) {
        ensureRecognizer().process(image)
            .addOnSuccessListener { text ->
                onDone()
                if (stopped) return@addOnSuccessListener
                graphicOverlay.clearGraphics()
                graphicOverlay.add(TextGraphic(graphicOverlay, text))
                graphicOverlay.postInvalidate()
                callback.onSuccess(text)
            }
            .addOnFailureListener { e ->
                onDone()
                if (stopped) return@addOnFailureListener
                graphicOverlay.clearGraphics()
                Logger2.log("Text detection failed: $e")
                callback.onFailure(e)
            }
    }

    override fun stop() {
        stopped = true
        recognizer?.close()
        recognizer = null
    }

    /** Boxes each recognized line on the overlay, in image coordinates turned to the view's. */
    private class TextGraphic(overlay: GraphicOverlay, private val text: Text) : GraphicOverlay.Graphic(overlay) {
        private val paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 4f
        }

        override fun draw(canvas: Canvas?) {
            canvas ?: return
            for (block in text.textBlocks) {
                for (line in block.lines) {
                    val box = line.boundingBox ?: continue
                    val rect = RectF(box)
                    val x0 = translateX(rect.left)
                    val x1 = translateX(rect.right)
                    canvas.drawRect(minOf(x0, x1), translateY(rect.top), maxOf(x0, x1), translateY(rect.bottom), paint)
                }
            }
        }
    }
}
