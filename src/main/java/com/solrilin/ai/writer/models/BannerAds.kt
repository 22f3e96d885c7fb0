/*
 * Gson-mapped flag stating whether banner ads are enabled.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class BannerAds(
    @SerializedName("isEnable")
    val isEnable: Boolean
)
