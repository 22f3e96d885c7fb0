/*
 * Gson-serialized count of rewarded-ad uses and the millisecond time of the latest one.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DailyRewardedAdsLimit(
    @SerializedName("lastTimeUseFreeUsage")
    val lastTimeUseFreeUsage: Long = 0L,
    @SerializedName("usedUsage")
    val usedUsage: Int = 0
)
