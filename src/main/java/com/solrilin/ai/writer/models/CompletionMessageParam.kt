/*
 * Gson-serialized chat completion request body holding a model name, a message list and a user
 * field.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class CompletionMessageParam(
    @SerializedName("model")
    val model: String?,
    @SerializedName("messages")
    val messages: List<Message>?,
    @SerializedName("user")
    val user: String?,
)
