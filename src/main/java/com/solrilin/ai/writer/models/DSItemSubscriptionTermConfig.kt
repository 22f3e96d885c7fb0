/*
 * Gson fills these nullable fields from same-named JSON keys; unlike DSItemConfigs, it has title
 * instead of action and label.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DSItemSubscriptionTermConfig(
    @SerializedName("item") val item: String?,
    @SerializedName("week") val week: Int?,
    @SerializedName("description") val description: String?,
    @SerializedName("unit") val unit: String?,
    @SerializedName("title") val title: String?
)
