/*
 * Gson-serialized text completion request holding a model name and a prompt.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class CompletionParam(
    @SerializedName("model")
    val model: String = "text-davinci-003",
    @SerializedName("prompt")
    val prompt: String = "",
)
