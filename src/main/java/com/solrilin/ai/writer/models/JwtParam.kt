/*
 * Gson model whose JSON keys match the property names; every field is nullable, so a missing key
 * stays null.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class JwtParam(
    @SerializedName("secret")
    val secret: String?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("timeExp")
    val timeExp: Int?,
    @SerializedName("baseUrl")
    val baseUrl: String?,
)
