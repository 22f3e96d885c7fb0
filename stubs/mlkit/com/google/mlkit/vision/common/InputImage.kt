// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (the served ML Kit needs Android
// native code that Robolectric can't load): the members the app calls, holding a Bitmap (or a
// camera frame turned into one) with its rotation, for the text recognizer stand-in.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.Image

class InputImage private constructor(
    val bitmapInternal: Bitmap,
    val rotationDegrees: Int,
) {
    /** The image turned upright by its rotation, as the recognizer reads it. */
    fun uprightBitmap(): Bitmap {
        if (rotationDegrees % 360 == 0) return bitmapInternal
        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        return Bitmap.createBitmap(bitmapInternal, 0, 0, bitmapInternal.width, bitmapInternal.height, matrix, true)
    }

    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            require(rotationDegrees % 90 == 0) { "Invalid rotation. Only 0, 90, 180, 270 are supported currently." }
            return InputImage(bitmap, rotationDegrees)
        }

        /**
         * A camera frame (YUV_420_888): its luminance plane becomes a grey bitmap, which is all
         * text recognition needs.
         */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            require(rotationDegrees % 90 == 0) { "Invalid rotation. Only 0, 90, 180, 270 are supported currently." }
            val plane = image.planes[0]
            val buffer = plane.buffer.duplicate()
            val width = image.width
            val height = image.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val luma = buffer.get(y * plane.rowStride + x * plane.pixelStride).toInt() and 0xff
                    pixels[y * width + x] = Color.rgb(luma, luma, luma)
                }
            }
            return InputImage(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), rotationDegrees)
        }
    }
}
