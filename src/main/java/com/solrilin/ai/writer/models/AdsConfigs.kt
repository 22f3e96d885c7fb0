/*
 * Gson model of the ad configuration; every field is nullable, so a missing JSON key arrives as
 * null.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class AdsConfigs(
    @SerializedName("interstitialAdsThreshold")
    val interstitialAdsThreshold: InterstitialAdsThreshold?,
    @SerializedName("interstitialAds")
    val interstitialAds: InterstitialAds?,
    @SerializedName("openAppAds")
    val openAppAds: OpenAppAds?,
    @SerializedName("bannerAds")
    val bannerAds: BannerAds?,
    @SerializedName("ads")
    val ads: List<AdsItem>?,
)
