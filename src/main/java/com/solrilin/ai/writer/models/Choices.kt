/*
 * Gson-mapped single choice taken from a completion response.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

/**
 * Both message and text fields exist here; the JSON key finish_reason maps to finishReason.
 */
data class Choices(
    @SerializedName("message")
    val message: Message?,
    @SerializedName("index")
    val index: Int?,
    @SerializedName("logprobs")
    val logprobs: String?,
    @SerializedName("finish_reason")
    val finishReason: String?,
    @SerializedName("text")
    val text: String?,
)
