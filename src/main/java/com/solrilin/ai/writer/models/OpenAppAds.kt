/*
 * Gson model of open-app ad settings: an on/off switch, looping, an open count and a foreground
 * flag, all nullable.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class OpenAppAds(
    @SerializedName("isOpenAppAds")
    val isOpenAppAds: Boolean?,
    @SerializedName("isLoop")
    val isLoop: Boolean?,
    @SerializedName("countOpenApp")
    val countOpenApp: Int?,
    @SerializedName("isRunningForeground")
    val isRunningForeground: Boolean?
)
