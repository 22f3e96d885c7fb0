package unnamed

import android.view.View
import com.solrilin.ai.writer.views.CustomButtonView

object ButtonGroupUtils {
    /**
     * Takes a button group out of the layout and clears the dimming and disabling that a loading
     * state left on it.
     */
    fun resetGroup(buttons: List<CustomButtonView>) {
        buttons.forEach {
            it.visibility = View.GONE
            it.alpha = 1f
            it.isEnabled = true
            it.isClickable = true
        }
    }
}
