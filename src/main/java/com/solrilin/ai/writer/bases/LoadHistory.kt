/*
 * Delegates to the keyboard view model's fetchHistory for this id, suspending until it returns.
 */
package com.solrilin.ai.writer.bases

import unnamed.BaseKeyboardFragment

internal suspend fun BaseKeyboardFragment.getHistory(id: Long) {
    keyboardViewModel.fetchHistory(id)
}
