/*
 * Holds the expand/shorten screen's inputs and turns one request part into completion parameters:
 * genPhrase chains the part's tone, level and input plus the endpoint config into a
 * CompletionParamBuilder and hands it to setCompletionParam on the base view model.
 */
package com.solrilin.ai.writer.ui.expand_shorten

import com.solrilin.ai.writer.bases.BaseViewModel
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfig
import com.solrilin.ai.writer.models.ExpandShortenPart
import unnamed.HistoryUseCase

class ExpandShortenViewModel(
    historyUseCase: HistoryUseCase,
    completionUseCase: CompletionUseCase,
) : BaseViewModel(historyUseCase, completionUseCase) {
    var contentInput: String? = null
    var level: String? = null
    var tone: String? = null
    var expandShortenType: Endpoint? = null
    var isFromHistory: Boolean = false

    /**
     * endpointConfig may be null and goes to the builder unchanged.
     */
    fun genPhrase(part: ExpandShortenPart, endpointConfig: EndpointConfig?){
        val instructions = CompletionParamBuilder()
            .addToneInput(part.tone)
            .addLevelModification(part.level)
            .addContentInput(part.input)
            .addEndPointConfig(endpointConfig)

        setCompletionParam(instructions)
    }


}
