package unnamed

import android.view.View
import java.util.WeakHashMap

/**
 * View helpers of the app's screens.
 */
object ViewExtUtils {
    private val lastRuns = WeakHashMap<View, Long>()

    fun gone(view: View) = view.gone()

    fun visible(view: View) = view.visible()

    fun withView(view: View, block: (View) -> Unit) = block(view)

    fun runDelayed(view: View?, delayMilliseconds: Long, block: () -> Unit) {
        view?.runDelayed(delayMilliseconds, block)
    }

    // Runs block unless it already ran for this view within the last intervalMillis.
    fun debounceClick(view: View, intervalMillis: Long, block: () -> Unit) {
        val now = System.currentTimeMillis()
        if (now - (lastRuns[view] ?: 0L) < intervalMillis) return
        lastRuns[view] = now
        block()
    }
}

fun View.runDelayed(delayMillis: Long, block: () -> Unit) {
    postDelayed(block, delayMillis)
}

fun logd(msg: String) = Logger2.log(msg)
