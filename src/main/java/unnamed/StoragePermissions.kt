package unnamed

import android.Manifest
import android.os.Build

/**
 * The storage permissions the image picker and photo capture need, by Android version.
 */
object StoragePermissions {
    /** Reading the user's images: READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE before. */
    fun primary(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

    /**
     * A further permission worth asking for, or null: partial photo access from Android 14,
     * writing to shared storage (saving the photo) up to Android 9.
     */
    fun optional(): String? =
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ->
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            else -> null
        }
}
