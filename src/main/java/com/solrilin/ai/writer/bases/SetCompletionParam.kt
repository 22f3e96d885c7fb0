/*
 * Updates the completion parameters first, then emits on completionParamChanged so listeners read
 * the refreshed values.
 */
package com.solrilin.ai.writer.bases

import unnamed.BaseKeyboardFragment

internal suspend fun BaseKeyboardFragment.setCompletionParam() {
    updateCompletionParam()

    completionParamChanged.emit(Unit)
}
