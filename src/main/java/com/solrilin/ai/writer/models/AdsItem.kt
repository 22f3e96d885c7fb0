/*
 * Gson-mapped ad configuration entry carrying unit IDs for banner, interstitial, reward and
 * open-app formats.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, so JSON keys that are missing come through as null.
 */
data class AdsItem(
    @SerializedName("adsType")
    val adsType: String?,
    @SerializedName("bannerId")
    val bannerId: String?,
    @SerializedName("interstitialUnitId")
    val interstitialUnitId: String?,
    @SerializedName("rewardAdsId")
    val rewardAdsId: String?,
    @SerializedName("openAppAdsId")
    val openAppAdsId: String?,
    @SerializedName("isDefault")
    val isDefault: Boolean?,
)
