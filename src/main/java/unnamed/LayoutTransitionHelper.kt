package unnamed

import android.transition.TransitionManager
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Applies a constraint set to the layout holding a view, animated or at once.
 */
object LayoutTransitionHelper {
    fun applyWithTransition(constraintSet: ConstraintSet, view: View) {
        (view.parent as? ConstraintLayout)?.let {
            TransitionManager.beginDelayedTransition(it)
            constraintSet.applyTo(it)
        }
    }

    fun applyWithoutTransition(constraintSet: ConstraintSet, view: View) {
        (view.parent as? ConstraintLayout)?.let { constraintSet.applyTo(it) }
    }
}
