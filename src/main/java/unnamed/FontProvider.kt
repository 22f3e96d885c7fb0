/*
 * Loads the bundled Noto Sans font, regular or bold. If loading gives null, it returns
 * Typeface.DEFAULT in both cases.
 */
package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.solrilin.ai.writer.R

/**
 * The app's typefaces, regular or bold.
 */
object FontProvider {
    fun getTypeface(context: Context, isBold: Boolean): Typeface =
        ResourcesCompat.getFont(context, if (isBold) R.font.notosans_bold else R.font.notosans_regular) ?: Typeface.DEFAULT
}
