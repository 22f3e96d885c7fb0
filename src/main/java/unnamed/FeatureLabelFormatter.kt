package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.solrilin.ai.writer.R

/**
 * The typeface of feature labels: the app's bold font for a selected or emphasised label, its
 * regular font otherwise.
 */
object FeatureLabelFormatter {
    fun getTypeface(context: Context, isBold: Boolean): Typeface =
        ResourcesCompat.getFont(context, if (isBold) R.font.notosans_bold else R.font.notosans_regular)
            ?: if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
}
