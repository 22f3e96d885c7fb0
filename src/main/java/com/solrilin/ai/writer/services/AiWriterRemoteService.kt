/*
 * Declares the one Retrofit call that posts a completion request to a versioned endpoint and
 * suspends until the parsed response arrives.
 */
package com.solrilin.ai.writer.services

import com.solrilin.ai.writer.models.CompletionMessageParam
import com.solrilin.ai.writer.models.CompletionResponse

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface AiWriterRemoteService {
    /**
     * With encoded set, Retrofit does not escape the endpoint, so a value like "a/b" keeps its
     * slash and makes nested paths.
     */
    @POST("v2/{endPoint}")
    suspend fun completionsWithPathV2(@Path(value = "endPoint", encoded = true) endPoint: String, @Body param: CompletionMessageParam): CompletionResponse
}
