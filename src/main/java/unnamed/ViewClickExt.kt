package unnamed

import android.os.SystemClock
import android.view.View

/** Taps closer together than this on one view count as one. */
private const val CLICK_INTERVAL_MS = 500L

/**
 * A click listener that ignores a second tap on the same view within [CLICK_INTERVAL_MS], so a
 * double tap does not run the action (a navigation, say) twice.
 */
fun View.onClick(action: (View) -> Unit) {
    var lastClickAt = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClickAt == 0L || now - lastClickAt >= CLICK_INTERVAL_MS) {
            lastClickAt = now
            action(view)
        }
    }
}
