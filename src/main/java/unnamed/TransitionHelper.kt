package unnamed

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Names views for shared-element transitions (`with(TransitionHelper) { view.setViewName(name) }`).
 */
object TransitionHelper {
    fun View.setViewName(name: String) {
        ViewCompat.setTransitionName(this, name)
    }
}
