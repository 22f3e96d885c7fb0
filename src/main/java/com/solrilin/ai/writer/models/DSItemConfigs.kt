/*
 * Gson fills each nullable property from its same-named JSON key and leaves it null when the key
 * is absent.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DSItemConfigs(
    @SerializedName("item") val item: String?,
    @SerializedName("week") val week: Int?,
    @SerializedName("description") val description: String?,
    @SerializedName("action") val action: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("unit") val unit: String?
)
