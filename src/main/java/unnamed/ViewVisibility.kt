package unnamed

import android.os.SystemClock
import android.view.View

/** Makes the view visible. */
fun View.show() {
    visibility = View.VISIBLE
}

/** Hides the view, taking no room (GONE). */
fun View.hide() {
    visibility = View.GONE
}

/** Same as [hide]: the view takes no room. */
fun View.gone() {
    visibility = View.GONE
}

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
