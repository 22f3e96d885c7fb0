package unnamed

import android.view.View
import android.widget.EditText
import android.text.InputFilter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.visible() = show()

fun View.gone() = hide()

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun View.enable() {
    isEnabled = true
}

fun View.disable() {
    isEnabled = false
}

fun List<View>.showViews() = forEach { it.show() }

fun List<View>.hideViews() = forEach { it.hide() }

/**
 * Disables every view of the list, so none of them takes input or clicks any more.
 */
fun List<View>.lockViews() = forEach { it.disable() }

fun View.setOnClick(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * Runs block on this view at once.
 */
fun View.applyToView(block: (View) -> Unit) {
    block(this)
}

/**
 * Shows the view, then calls onEnd.
 */
fun View.expandView(onEnd: () -> Unit) {
    show()
    onEnd()
}

/**
 * Hides the view, then calls onEnd.
 */
fun View.collapseView(onEnd: () -> Unit) {
    hide()
    onEnd()
}

/**
 * Number of characters of the text.
 */
fun CharSequence.countCharacters(): Int = length

/**
 * Limits the text to maxLength characters, replacing the field's other input filters.
 */
fun EditText.setMaxLength(maxLength: Int) {
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

/**
 * Copies this layout's constraints, lets block change the copy, and applies it back.
 */
fun ConstraintLayout.applyConstraint(block: ConstraintSet.() -> Unit) {
    val set = ConstraintSet()
    set.clone(this)
    set.block()
    set.applyTo(this)
}

fun ConstraintSet.clearTopConstraint(view: View) = clear(view.id, ConstraintSet.TOP)

fun ConstraintSet.clearBottomConstraint(view: View) = clear(view.id, ConstraintSet.BOTTOM)

fun ConstraintSet.constrainBelow(view: View, anchor: View) =
    connect(view.id, ConstraintSet.TOP, anchor.id, ConstraintSet.BOTTOM)

fun ConstraintSet.constrainToParentBottom(view: View) =
    connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
