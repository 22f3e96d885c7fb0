/*
 * Gson-mapped rewarded-ad settings whose freeUsage() falls back to 2 when the field is absent.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DailyRewardedAdsConfig(
    @SerializedName("isDisplayRewardedAds")
    val isDisplayRewardedAds: Boolean?,
    @SerializedName("dailyReward")
    val dailyReward: Int?,
    @SerializedName("freeUsage")
    val freeUsage: Int?
) {
    /**
     * Kept in the class body, so equals, hashCode and copy ignore it.
     */
    private val defaultFreeUsage = 2

    fun freeUsage(): Int {
        return this.freeUsage ?: defaultFreeUsage
    }

    override fun toString(): String {
        return "$isDisplayRewardedAds $dailyReward $freeUsage"
    }
}
