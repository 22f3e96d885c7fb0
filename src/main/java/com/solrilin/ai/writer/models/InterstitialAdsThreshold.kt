/*
 * Gson-mapped nullable Int thresholds for screen switches and app clicks.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class InterstitialAdsThreshold(
    @SerializedName("screenSwitch")
    val screenSwitch: Int?,
    @SerializedName("appClick")
    val appClick: Int?,
)
