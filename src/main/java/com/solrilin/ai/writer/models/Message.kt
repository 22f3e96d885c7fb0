/*
 * Gson model pairing a role with message content, both nullable.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("role")
    val role: String?,
    @SerializedName("content")
    val content: String?,
)
