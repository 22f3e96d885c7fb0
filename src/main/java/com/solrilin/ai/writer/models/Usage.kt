/*
 * Gson-mapped token counts from the snake_case prompt, completion and total keys; each nullable.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class Usage(
    @SerializedName("prompt_tokens")
    val promptTokens: Int?,
    @SerializedName("completion_tokens")
    val completionTokens: Int?,
    @SerializedName("total_tokens")
    val totalTokens: Int?
)
