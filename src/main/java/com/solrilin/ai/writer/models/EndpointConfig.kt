/*
 * Gson model of one remote endpoint config entry; every field is nullable, so readers supply
 * fallbacks, such as the per-endpoint characterLimit defaults in EndpointConfigHelper.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class EndpointConfig(
    @SerializedName("name")
    val name: String?,
    @SerializedName("endpointName")
    val endpointName: String?,
    @SerializedName("model")
    val model: String?,
    @SerializedName("version")
    val version: Int?,
    @SerializedName("character_limit")
    val characterLimit: Int?,
    @SerializedName("max_tokens")
    val maxToken: Int?,
    @SerializedName("prompt")
    val prompt: String?
)
