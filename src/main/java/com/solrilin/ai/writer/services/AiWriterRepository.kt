/*
 * Wraps the remote completion call and the history DAO behind flows or direct calls for callers.
 * Completion and delete flows first emit Loading, then emit exactly one result. An API error
 * message or a response with no extractable text becomes a Fail with OpenAIException, and a thrown
 * error becomes a Fail with that error. History reads go straight to the DAO.
 */
package com.solrilin.ai.writer.services

import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.CompletionResponse
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.History
import com.solrilin.ai.writer.models.ResponseResource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import unnamed.HistoryDao
import unnamed.ResponseExtractor

class AiWriterRepository(
    private val service: AiWriterRemoteService,
    private val historyDao: HistoryDao
) {

    fun completions(param: CompletionParamBuilder) : Flow<ResponseResource<CompletionResponse>> = flow {
        emit(ResponseResource.Loading)
        val result = try {
            val response = fetchCompletion(param)
            // A null error or null message both become "", which counts as no error.
            val errors = response.error?.message ?: ""
            if (errors.isNotEmpty()) {
                ResponseResource.Fail(OpenAIException(errors))
            } else {
                // A response without any extractable text counts as a failure
                val text = ResponseExtractor.extractText(response)
                // Checked only when the error message is empty, so a response with both an error
                // and text still fails with the error.
                if (text.isNullOrEmpty()) {
                    ResponseResource.Fail(OpenAIException("empty result"))
                } else {
                    ResponseResource.Success(response)
                }
            }
        } catch (ex: Throwable) {
            ResponseResource.Fail(ex)
        }
        emit(result)
    }

    private suspend fun fetchCompletion(param: CompletionParamBuilder): CompletionResponse {
        return service.completionsWithPathV2(param.toEndpoint(), param.buildCompletionMessageParam())
    }

    fun delete(id: Long): Flow<ResponseResource<Boolean>> = flow {
        emit(ResponseResource.Loading)
        val result = try {
            historyDao.deleteById(id)
            ResponseResource.Success(true)
        } catch (exception: Exception) {
            // A DAO failure is reported as Success(false), not Fail, so collectors must check the
            // Boolean.
            ResponseResource.Success(false)
        }
        emit(result)
    }

    fun deleteByIds(ids: List<Long>): Flow<ResponseResource<Boolean>> = flow {
        emit(ResponseResource.Loading)
        val result = try {
            historyDao.deleteByIds(ids)
            ResponseResource.Success(true)
        } catch (exception: Exception) {
            ResponseResource.Success(false)
        }
        emit(result)
    }

    fun getHistoryById(id: Long): History {
        return historyDao.getById(id)
    }

    fun getHistories(start: Int, limit: Int, featureType: String?): List<History> {
        // EXPAND and SHORTEN histories are listed together: asking for either returns records of
        // both types.
        return if (featureType == Endpoint.EXPAND.key || featureType == Endpoint.SHORTEN.key) {
            // The DAO takes limit before start, the reverse of this method's parameters.
            historyDao.getHistoriesByFeatureTypes(limit, start, listOf(Endpoint.EXPAND.key, Endpoint.SHORTEN.key))
        } else {
            historyDao.getHistoriesByFeatureType(limit, start, featureType)
        }
    }

    /**
     * Emits the DAO's returned Long once, only when the flow is collected.
     */
    fun insertFlow(history: History) : Flow<Long> = flow {
        emit(historyDao.insert(history))
    }
}
