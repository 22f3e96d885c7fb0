/*
 * Builds a history record from the current completion parameters and the result, inserts it
 * through the keyboard view model, and suspends while collecting the returned flow, logging each
 * value.
 */
package com.solrilin.ai.writer.bases

import unnamed.BaseKeyboardFragment
import unnamed.Logger2
import unnamed.cq
import unnamed.hy

internal suspend fun BaseKeyboardFragment.saveHistory(result: String) {
    val previousPrompt = completionParamBuilder.value
    hy.f(hy.D(keyboardViewModel.insertHistory(previousPrompt.toHistory(result)), cq.b())) {
        Logger2.f("saveHistory $it")
    }
        .collect {
            Logger2.f("saveHistory $it")
        }
}
