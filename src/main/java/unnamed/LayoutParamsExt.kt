package unnamed

import android.view.View
import android.view.ViewGroup.MarginLayoutParams

/**
 * A store row's margin layout params, which its trial and regular packages set apart.
 */
fun View.getTrialLayoutParams(): MarginLayoutParams? = layoutParams as? MarginLayoutParams

fun View.getRegularLayoutParams(): MarginLayoutParams? = layoutParams as? MarginLayoutParams

fun MarginLayoutParams?.setLayoutMargin(margin: Int) {
    this?.bottomMargin = margin
}
