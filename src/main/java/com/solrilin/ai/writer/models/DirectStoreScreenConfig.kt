/*
 * Gson-mapped settings for one direct store screen: close button behaviour and timing, promoted
 * item lists, a loading flag, an action title and per-item display configs.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so JSON keys that are absent come through as null and callers must
 * choose defaults.
 */
data class DirectStoreScreenConfig(
    @SerializedName("name") val name: String?,

    @SerializedName("showCloseButton")
    val showCloseButton: Boolean?,

    @SerializedName("showTitleLimitVersion")
    val showTitleLimitVersion: Boolean?,

    @SerializedName("configs")
    val configs: List<DSItemConfigs>?,

    @SerializedName("isCloseDsRandomly") val isCloseDsRandomly: Boolean?,
    @SerializedName("timeShowButton") val timeShowButton: Long?,
    @SerializedName("firstPromotedItems") val firstPromotedItems: List<String>?,
    @SerializedName("secondPromotedItems") val secondPromotedItems: List<String>?,

    @SerializedName("isLoading") val isLoading: Boolean?,

    @SerializedName("actionTitle") val actionTitle: String?,
)
