/*
 * Keeps the technique, tone, length and input fields plus two flags, and turns a WritingParam and
 * input text into completion parameters that it hands to the base view model.
 */
package com.solrilin.ai.writer.ui.writing

import com.solrilin.ai.writer.bases.BaseViewModel
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.WritingParam
import unnamed.HistoryUseCase

class WritingViewModel(
    historyUseCase: HistoryUseCase,
    completionUseCase: CompletionUseCase
) : BaseViewModel(
    historyUseCase,
    completionUseCase
) {

    var technique: String? = null
    var tone: String? = null
    var length: String? = null
    var contentInput: String? = null
    var isFromHistory = false
    var isImprove = false

    fun generateWriting(
        contentInput: String?,
        param: WritingParam
    ) {
        // Fetches the WRITING endpoint configuration, then chains tone, length, technique, input
        // and config onto a fresh builder; it reads only param and the contentInput argument,
        // never this class's fields.
        val config = EndpointConfigHelper.getEndpointConfig(Endpoint.WRITING)
        val builder = CompletionParamBuilder()
        setCompletionParam(
            builder.addToneInput(param.tone)
                .addWritingLength(param.length)
                .addWritingTechnique(param.technique)
                .addContentInput(contentInput)
                .addEndPointConfig(config)
        )
    }
}
