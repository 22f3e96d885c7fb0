package com.solrilin.ai.writer.history

import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import unnamed.HistoryUseCase

/** Saves an entry the way a feature screen does after a result: its request's params. */
fun HistoryUseCase.saveEntry(endpoint: Endpoint, input: String): Long = runBlocking(Dispatchers.IO) {
    val params = CompletionParamBuilder()
        .addEndPointConfig(EndpointConfigHelper.getEndpointConfig(endpoint))
        .addContentInput(input)
    insertHistory(params.toHistory("result of $input")).single()
}

