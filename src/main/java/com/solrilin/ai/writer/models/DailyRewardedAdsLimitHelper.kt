/*
 * Tracks how many rewarded ads were used within a one-day window and stores that as JSON in shared
 * preferences under its own key. usedFreeUsage increments the count and restamps the time.
 * getFreeUsage compares the elapsed time with one day: within it, the method returns the remaining
 * quota, and past it, it clears the record and returns the full limit.
 */
package com.solrilin.ai.writer.models

import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.managers.BaseSharePreference
import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import java.util.concurrent.TimeUnit
import kotlin.math.max
import unnamed.write

object DailyRewardedAdsLimitHelper {

    /**
     * A missing, empty, unreadable or unparsable value, or JSON that parses to null, yields a
     * count of 0 at time 0.
     */
    private fun fetch(pref: BaseSharePreference): DailyRewardedAdsLimit {
        var json = ""
        try {
            val stored = pref.context.getPrefs()
                .getString(SharedPreferenceKey.STRING_JSON_DAILY_REWARD_ADS.name, "")
            if (stored != null) {
                stored.castTo<String>()?.let { json = it }
            }
        } catch (e: Exception) {
            // unreadable value is treated as empty
        }
        if (json.length == 0) {
            return DailyRewardedAdsLimit(0, 0)
        }
        return try {
            createGson().fromJson<DailyRewardedAdsLimit>(
                json,
                object : TypeToken<DailyRewardedAdsLimit>() {}.type
            )!!
        } catch (e: Exception) {
            DailyRewardedAdsLimit(0, 0)
        }
    }

    private fun store(pref: BaseSharePreference, limit: DailyRewardedAdsLimit) {
        pref.write(
            SharedPreferenceKey.STRING_JSON_DAILY_REWARD_ADS,
            createGson().toJson(limit)
        )
    }

    /**
     * Example: with a limit of 3, one use stamped 2 hours ago gives 2, and five uses give 0 after
     * clamping. A last use 25 hours ago, or a time of 0, clears the record and gives 3.
     */
    fun getFreeUsage(pref: BaseSharePreference, dailyRewardedAdLimit: Int): Int {
        val dailyRewardedAdsLimit = fetch(pref)

        val now = System.currentTimeMillis()
        val duration = now - dailyRewardedAdsLimit.lastTimeUseFreeUsage
        return if (duration < TimeUnit.DAYS.toMillis(1)) {
            val remaining = dailyRewardedAdLimit - dailyRewardedAdsLimit.usedUsage
            return max(0, remaining)
        } else {
            val newValue = DailyRewardedAdsLimit(0, 0)
            store(pref, newValue)
            dailyRewardedAdLimit
        }
    }

    /**
     * Every use stamps the current time, so the one-day window runs from the latest use rather
     * than the first. Uses less than a day apart therefore never let the count clear.
     */
    fun usedFreeUsage(pref: BaseSharePreference) {
        val dailyRewardedAdsLimit = fetch(pref)

        val newValue = DailyRewardedAdsLimit(
            System.currentTimeMillis(),
            dailyRewardedAdsLimit.usedUsage + 1,
        )
        store(pref, newValue)
    }
}
