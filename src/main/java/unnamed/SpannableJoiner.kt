package unnamed

import android.text.SpannableString
import android.text.TextUtils

object SpannableJoiner {
    /**
     * Joins the pieces keeping their spans, with a space between them when withSpace is true.
     */
    fun concat(withSpace: Boolean, vararg parts: SpannableString): SpannableString {
        val pieces = if (withSpace) {
            parts.flatMapIndexed { index, part -> if (index == 0) listOf(part) else listOf(" ", part) }
        } else {
            parts.toList()
        }
        return SpannableString(TextUtils.concat(*pieces.toTypedArray()))
    }
}
