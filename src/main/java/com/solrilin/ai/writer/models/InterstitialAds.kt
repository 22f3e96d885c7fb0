/*
 * Gson-mapped interstitial-ad settings: an enable switch, one Int per screen-opening event and a
 * close-screen flag, all nullable, so a missing JSON key arrives as null.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class InterstitialAds(
    @SerializedName("isEnable")
    val isEnable: Boolean?,
    @SerializedName("afterOpenLaunchScreen")
    val afterOpenLaunchScreen: Int?,
    @SerializedName("afterOpenWritingScreen")
    val afterOpenWritingScreen: Int?,
    @SerializedName("afterOpenRephraseScreen")
    val afterOpenRephraseScreen: Int?,
    @SerializedName("afterOpenEmailScreen")
    val afterOpenEmailScreen: Int?,
    @SerializedName("afterOpenExpandShortenScreen")
    val afterOpenExpandShortenScreen: Int?,
    @SerializedName("isCloseScreen")
    val isCloseScreen: Boolean?
)
