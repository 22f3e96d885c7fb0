package unnamed

import android.os.SystemClock
import android.view.View

/** Hides the view, keeping its room (INVISIBLE). */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * A click listener that ignores taps coming within [intervalMillis] of the last one it let
 * through, so a double tap doesn't start the action twice.
 */
fun View.setSafeClick(intervalMillis: Long = 600L, onClick: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < intervalMillis) return@setOnClickListener
        lastClick = now
        onClick(view)
    }
}
