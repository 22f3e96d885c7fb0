/*
 * Suspends for 300 milliseconds, then calls clearInput on the given view.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureInputView
import kotlinx.coroutines.delay

internal suspend fun clearInputAfterDelay(view: FeatureInputView) {
    delay(300)
    view.clearInput()
}
