/*
 * Gson-mapped daily free-usage settings; both fields default to null when absent.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

class DailyFreeUsageConfig(
    @SerializedName("dailyFreeUsageNumber")
    val dailyFreeUsageNumber: Int? = null,
    @SerializedName("isDailyReset")
    val isDailyReset: Boolean? = null,
)
