/*
 * Passes the collector and the view model's completion request built from the given builder to
 * hy.q, suspending until that call returns.
 */
package com.solrilin.ai.writer.bases

import com.solrilin.ai.writer.models.CompletionParamBuilder
import unnamed.BaseKeyboardFragment
import unnamed.dy
import unnamed.hy

internal suspend fun BaseKeyboardFragment.collectCompletion(
    collector: dy<Any?>,
    builder: CompletionParamBuilder,
) {
    hy.q(
        collector,
        keyboardViewModel.getCompletion(builder)
    )
}
