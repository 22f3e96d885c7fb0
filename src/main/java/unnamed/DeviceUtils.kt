package unnamed

import android.content.Context
import com.solrilin.ai.writer.R

object DeviceUtils {
    /**
     * The isSmallScreen resource of the current configuration.
     */
    fun isSmallScreen(context: Context): Boolean = context.resources.getBoolean(R.bool.isSmallScreen)
}
