package unnamed

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri

/**
 * Loads an image (a photo just saved, a picked or cropped image) as a bitmap turned upright by its
 * EXIF orientation.
 */
object BitmapLoader {
    /** The image at [uri], or null when there is none or it can't be read. */
    fun decode(contentResolver: ContentResolver, uri: Uri?): Bitmap? {
        if (uri == null) return null
        return try {
            val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
            val degrees = try {
                contentResolver.openInputStream(uri)?.use { rotationOf(ExifInterface(it)) } ?: 0
            } catch (e: Exception) {
                0
            }
            if (degrees == 0) bitmap else rotate(bitmap, degrees)
        } catch (e: Exception) {
            Logger2.log("BitmapLoader: can't read $uri: $e")
            null
        }
    }

    private fun rotationOf(exif: ExifInterface): Int =
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

    private fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
