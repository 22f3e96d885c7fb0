package unnamed

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Sets the shared-element transition names of views.
 */
object TransitionUtils {
    fun setTransitionName(view: View?, name: String) {
        view?.let { ViewCompat.setTransitionName(it, name) }
    }
}
