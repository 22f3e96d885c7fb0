/*
 * Turns a rephrase request into completion parameters: genPhrase copies the part's tone and
 * paragraph text, plus the optional endpoint config, into a CompletionParamBuilder and hands that
 * builder to the base class's setCompletionParam.
 */
package com.solrilin.ai.writer.ui.rephrase

import com.solrilin.ai.writer.bases.BaseViewModel
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.EndpointConfig
import com.solrilin.ai.writer.models.RephrasePart
import unnamed.HistoryUseCase

class ParaphraseViewModel(
    historyUseCase: HistoryUseCase,
    completionUseCase: CompletionUseCase
) :
    BaseViewModel(historyUseCase, completionUseCase) {
    var tone: String? = null
    var contentInput: String? = null
    var isFromHistory: Boolean = false
    /**
     * The values come from the part argument, not from the tone or contentInput fields, and a null
     * endpointConfig is passed on as is.
     */
    fun genPhrase(part: RephrasePart, endpointConfig: EndpointConfig?) {
        setCompletionParam(
            CompletionParamBuilder()
                .addToneInput(part.toneInput)
                .addContentInput(part.paragraphInput)
                .addEndPointConfig(endpointConfig)
        )
    }
}
