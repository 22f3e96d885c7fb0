/*
 * Holds one Gson-mapped entry that ties a product id fragment to a name, title and subtitle.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DirectAdapterItemConfig(
    @SerializedName("name") val name: String?,
    @SerializedName("item") val item: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("subTitle") val subTitle: String?
)
