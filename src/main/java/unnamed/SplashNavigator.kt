package unnamed

import android.content.Context
import android.content.Intent
import com.solrilin.ai.writer.ui.splash.SplashActivity

/**
 * The intent that starts the app from its splash screen.
 */
class SplashNavigator {
    fun createIntent(context: Context): Intent = Intent(context, SplashActivity::class.java)

    companion object {
        val instance = SplashNavigator()
    }
}

// A copy of the map as a read-only String map.
fun HashMap<String, String>.toStringMap(): Map<String, String> = toMap()
