/*
 * Fills the input view with the given text, moves the cursor to its end and shows the keyboard.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView

class SetContentAction(private val view: FeatureInputView, private val content: String) : Function0<Unit> {
    override fun invoke() {
        view.setContent(content)
        view.moveCursorToEnd()
        view.showKeyboard()
    }

}
