/*
 * Gson maps a completion reply onto these nullable fields, so any absent key, including choices or
 * error, is left null rather than failing the parse.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class CompletionResponse(
    @SerializedName("choices") val choices: List<Choices>?,
    @SerializedName("created") val created: Int?,
    @SerializedName("id") val id: String?,
    @SerializedName("model") val model: String?,
    @SerializedName("object") val objectText: String?,
    @SerializedName("usage") val usage: Usage?,
    @SerializedName("error") val error: ErrorResponse?
)
