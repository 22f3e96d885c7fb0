/*
 * Keeps the email screen's receiver, body and from-history flag as plain mutable fields on the
 * shared base view model.
 */
package com.solrilin.ai.writer.ui.email

import com.solrilin.ai.writer.bases.BaseViewModel
import com.solrilin.ai.writer.domain.CompletionUseCase
import unnamed.HistoryUseCase

class EmailViewModel(
    historyUseCase: HistoryUseCase,
    completionUseCase: CompletionUseCase,
) : BaseViewModel(historyUseCase, completionUseCase) {
    var receiverEmail: String? = null
    var contentEmail: String? = null
    var isFromHistory: Boolean = false
}
