package unnamed

import android.content.Context
import android.content.Intent

/**
 * The intent that starts the app from its splash screen, the manifest's launcher activity.
 */
class SplashNavigator {
    fun createIntent(context: Context): Intent =
        context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)

    companion object {
        val instance = SplashNavigator()
    }
}

// A copy of the map as a read-only String map.
fun HashMap<String, String>.toStringMap(): Map<String, String> = toMap()
