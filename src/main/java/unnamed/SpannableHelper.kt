package unnamed

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan

/**
 * Builds styled text from pieces.
 */
object SpannableHelper {
    // Joins the pieces in order, with a space between them when withSpace is set.
    fun join(withSpace: Boolean, vararg parts: CharSequence): CharSequence {
        val builder = SpannableStringBuilder()
        parts.forEachIndexed { index, part ->
            if (index > 0 && withSpace) builder.append(' ')
            builder.append(part)
        }
        return builder
    }

    // One character drawn as the given drawable.
    fun imageSpan(context: Context, drawableRes: Int): CharSequence =
        SpannableString(" ").apply {
            setSpan(ImageSpan(context, drawableRes), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
}
