/*
 * Gson model of per-endpoint character limits split by premium status; a null limit makes
 * EndpointExtConfigHelper use its default.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class EndpointExtConfig(
    @SerializedName("name")
    val name: String?,
    @SerializedName("character_limit_premium")
    val characterLimitPremium: Int?,
    @SerializedName("character_limit_not_premium")
    val characterLimitNotPremium: Int?
)
