/*
 * Binds the generic result-flow use case to completion requests: each submitted
 * CompletionParamBuilder goes to the repository's completions call, whose flow of
 * ResponseResource-wrapped responses becomes the results stream; the class is open for
 * subclassing.
 */
package com.solrilin.ai.writer.domain

import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.CompletionResponse
import com.solrilin.ai.writer.models.ResponseResource
import com.solrilin.ai.writer.services.AiWriterRepository
import kotlinx.coroutines.flow.Flow

open class CompletionUseCase(
    private val repository: AiWriterRepository
) : BaseResultFlowUseCase<CompletionParamBuilder, ResponseResource<CompletionResponse>>() {
    override suspend fun execute(param: CompletionParamBuilder): Flow<ResponseResource<CompletionResponse>> {
        return repository.completions(param = param)
    }
}
