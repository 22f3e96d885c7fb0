package unnamed

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.solrilin.ai.writer.ui.textrecognition.GraphicOverlay

/**
 * Runs a detector on still images or camera frames and draws what it found on the overlay.
 */
interface ImageProcessor {
    /** Processes a still image (a photo or a picked image). */
    fun processBitmap(bitmap: Bitmap?, graphicOverlay: GraphicOverlay)

    /** Processes a camera frame; the frame is closed once it has been handled or skipped. */
    fun processImageProxy(image: ImageProxy, graphicOverlay: GraphicOverlay)

    /** Releases the detector; later calls do nothing. */
    fun stop()
}
