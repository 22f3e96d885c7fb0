package com.solrilin.ai.writer.ui.textrecognition

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import com.google.common.base.Preconditions
import com.solrilin.ai.writer.R

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview (i.e., the camera preview). The creator can add graphics objects, update the objects, and remove them,
 * triggering the appropriate drawing and invalidation within the view. GraphicOverlay has FILL_CENTER.
 *
 *
 * Supports scaling and mirroring of the graphics relative the camera's preview properties. The idea
 * is that detection items are expressed in terms of an image size, but need to be scaled up to the
 * full view size on the screen. Graphic objects are drawn in the
 * [Graphic.draw] function and can use the
 * [Graphic.translateX] and [Graphic.translateY] methods to adjust the coordinates
 * from the image's coordinate system to the view coordinate system.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {
    /**
     * Guards the graphics list and the image dimension fields, which are written off the UI thread
     * and read in onDraw.
     */
    private val lock = Any()
    private val graphics: MutableList<Graphic> = ArrayList()

    // Matrix for transforming from image coordinates to overlay view coordinates.
    private val transformMatrix = Matrix()
    var imageWidth = 0
        private set
    var imageHeight = 0
        private set

    // The factor of overlay View size to image size. Anything in the image coordinates need to be scaled
    // by this amount to fit into the overlay View.
    private var scale = 1.0f

    /**
     * Forces onDraw to rebuild the matrix; set by layout changes and by new image dimensions.
     */
    private var dirty = true

    // The number of horizontal pixels needed to be cropped on each side to fit the image with FILL_CENTER.
    private var offsetX = 0f

    // The number of vertical pixels needed to be cropped on each side to fit the image with FILL_CENTER.
    private var offsetY = 0f

    // Whether the image is flipped horizontally (selfie).
    private var isFlipped = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> onOverlayLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) }
    }

    private fun onOverlayLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        dirty = true
    }

    /** Base class for a custom graphics object to be rendered within the graphic overlay.  */
    abstract class Graphic(val overlay: GraphicOverlay) {
        /**
         * Draw the graphic on the supplied canvas. This is only called in the UI thread. Subclasses must implement this.
         */
        abstract fun draw(canvas: Canvas?)

        /**
         * Returns a [Matrix] for transforming from image coordinates to overlay view coordinates.
         */
        fun getTransformMatrix(): Matrix {
            // Returns the overlay's own instance, so any change to it affects every graphic.
            return overlay.transformMatrix
        }

        /**
         * Scales a value from the image coordinate system to the view scale.
         */
        fun scaleImageValue(imagePixel: Float): Float {
            return imagePixel * overlay.scale
        }

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate system.
         */
        fun translateX(x: Float): Float {
            return if (overlay.isFlipped) {
                // Mirrors around the view width, matching the flip applied to the transform
                // matrix.
                overlay.width - (scaleImageValue(x) - overlay.offsetX)
            } else {
                scaleImageValue(x) - overlay.offsetX
            }
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate system.
         */
        fun translateY(y: Float): Float {
            return scaleImageValue(y) - overlay.offsetY
        }

        /**
         * Redraw the overlay view.
         */
        fun invalidate() {
            overlay.postInvalidate()
        }
    }

    /** Removes all graphics from the overlay.  */
    fun clearGraphics() {
        synchronized(lock) { graphics.clear() }
        // postInvalidate may be called from any thread.
        postInvalidate()
    }

    /** Adds a graphic to the overlay.  */
    fun add(graphic: Graphic) {
        // Adding does not redraw; a redraw waits for the next invalidate.
        synchronized(lock) { graphics.add(graphic) }
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform image coordinates later.
     */
    fun setImageDimensions(imageWidth: Int, imageHeight: Int, isFlipped: Boolean) {
        // Throws IllegalStateException before any state changes when a size is not positive.
        Preconditions.checkState(
            imageWidth > 0,
            context.getString(R.string.text_image_width_must_be_positive))
        Preconditions.checkState(
            imageHeight > 0,
            context.getString(R.string.text_image_height_must_be_positive))
        synchronized(lock) {
            this.imageWidth = imageWidth
            this.imageHeight = imageHeight
            this.isFlipped = isFlipped
            dirty = true
        }
        postInvalidate()
    }

    fun updateTransformMatrix() {
        // Skips work until dimensions are set, which also keeps the divisions below away from
        // zero.
        if (!dirty || imageWidth <= 0 || imageHeight <= 0) {
            return
        }

        // Example: a 1080x1920 view (0.5625) and a 480x640 image (0.75) take the else branch:
        // scale = 1920 / 640 = 3, offsetX = (1440 - 1080) / 2 = 180.
        val viewAspectRatio = width.toFloat() / height
        val imageAspectRatio = imageWidth.toFloat() / imageHeight
        offsetX = 0f
        offsetY = 0f

        if (viewAspectRatio > imageAspectRatio) {
            // The image needs to be vertically cropped to be displayed in this view.
            scale = width.toFloat() / imageWidth
            // Half of the amount by which the scaled image height exceeds the view height.
            offsetY = (width / imageAspectRatio - height) / 2
        } else {
            // The image needs to be horizontally cropped to be displayed in this view.
            scale = height.toFloat() / imageHeight
            offsetX = (height * imageAspectRatio - width) / 2
        }

        transformMatrix.reset()
        transformMatrix.setScale(scale, scale)
        // Applied after scaling, so offsets are in view pixels.
        transformMatrix.postTranslate(-offsetX, -offsetY)

        if (isFlipped) {
            // Flipping around the view centre gives width - x, the same as translateX.
            transformMatrix.postScale(-1f, 1f, width / 2f, height / 2f)
        }

        dirty = false
    }

    /** Draws the overlay with its associated graphic objects.  */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Rebuilt inside the lock so the matrix uses a consistent set of dimensions.
        synchronized(lock) {
            updateTransformMatrix()
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
