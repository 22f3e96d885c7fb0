/*
 * Puts the given text into the input view, places the cursor after it and opens the keyboard.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView

class SetContentAlternateAction(private val view: FeatureInputView, private val content: String) : Function0<Unit> {

    override fun invoke() {
        view.setContent(content)
        view.moveCursorToEnd()
        view.showKeyboard()
    }

}
