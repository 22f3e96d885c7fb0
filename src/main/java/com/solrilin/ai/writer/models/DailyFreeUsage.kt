/*
 * Gson-serialized free-usage balance and the millisecond time it last changed.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DailyFreeUsage(
    @SerializedName("lastTimeUseFreeUsage")
    val lastTimeUseFreeUsage: Long = 0L,
    @SerializedName("usedUsage")
    val usedUsage: Int = 0
)
