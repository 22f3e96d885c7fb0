/*
 * Gson model of an error body's message and type, both nullable.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("type")
    val type: String?
)
