/*
 * Keeps a balance of free uses as JSON in shared preferences, reading it through fetch and writing
 * the whole record back through store on every change. The usedUsage field holds the remaining
 * balance, not a count of uses. initFreeUsage and dailyResetFreeUsage set it to the remote-config
 * daily limit, usedFreeUsage lowers it, addFreeUsage raises it, and getFreeUsage reports it
 * clamped at zero.
 */
package com.solrilin.ai.writer.models

import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.managers.BaseSharePreference
import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import com.solrilin.ai.writer.utils.PrepsHelper
import java.util.concurrent.TimeUnit
import kotlin.math.max
import unnamed.AppRemoteConfig
import unnamed.write

object DailyFreeUsageHelper {

    /**
     * Returns a zero record when the key is missing, empty or unreadable, or when the JSON fails
     * to parse or parses to null. The !! turns a null result into an exception that is caught
     * below.
     */
    private fun fetch(pref: BaseSharePreference): DailyFreeUsage {
        var json = ""
        try {
            val stored = pref.context.getPrefs()
                .getString(SharedPreferenceKey.STRING_JSON_DAILY_FREE_USAGE.name, "")
            if (stored != null) {
                stored.castTo<String>()?.let { json = it }
            }
        } catch (e: Exception) {
            // unreadable value is treated as empty
        }
        if (json.length == 0) {
            return DailyFreeUsage(0L, 0)
        }
        return try {
            createGson().fromJson<DailyFreeUsage>(
                json,
                object : TypeToken<DailyFreeUsage>() {}.type
            )!!
        } catch (e: Exception) {
            DailyFreeUsage(0L, 0)
        }
    }

    private fun store(pref: BaseSharePreference, dailyFreeUsage: DailyFreeUsage) {
        val string = createGson().toJson(dailyFreeUsage)
        pref.write(SharedPreferenceKey.STRING_JSON_DAILY_FREE_USAGE, string)
    }

    /**
     * Passes a negative count to the decrement, so the balance grows by count and the time is
     * stamped to now; a count of 0 changes nothing.
     */
    fun addFreeUsage(pref: BaseSharePreference, count: Int) {
        usedFreeUsage(pref, -count)
    }

    fun dailyFreeUsage(pref: BaseSharePreference): DailyFreeUsage {
        return fetch(pref)
    }

    /**
     * Refills the balance to the daily limit once at least 24 hours have passed since the stored
     * time, and a stored time of 0 always qualifies. The refill itself stores 0 as the time, so
     * later calls refill again until a use stamps a new time.
     */
    fun dailyResetFreeUsage(pref: BaseSharePreference) {
        val dailyFreeUsage = fetch(pref)

        val now = System.currentTimeMillis()
        val duration = now - dailyFreeUsage.lastTimeUseFreeUsage
        if (duration >= TimeUnit.DAYS.toMillis(1)) {
            val newValue =
                DailyFreeUsage(
                    0L,
                    AppRemoteConfig.getDailyFreeUsageLimit()
                )
            store(pref, newValue)
        }
    }

    fun getFreeUsage(pref: BaseSharePreference): Int {
        val dailyFreeUsage = fetch(pref)
        return max(0, dailyFreeUsage.usedUsage)
    }

    /**
     * Sets the balance to the daily limit only when PrepsHelper.consumeFirstFreeUse returns true;
     * otherwise the stored record is left unchanged.
     */
    fun initFreeUsage(pref: BaseSharePreference) {
        // kiểm tra xem đã prep chưa?
        if (PrepsHelper.consumeFirstFreeUse()) {
            val newValue = DailyFreeUsage(
                0L,
                AppRemoteConfig.getDailyFreeUsageLimit()
            )
            store(pref, newValue)
        }
    }

    /**
     * Leaves a balance of zero with the given time, so dailyResetFreeUsage refills only once a day
     * has passed after that time.
     */
    fun resetFreeUsage(pref: BaseSharePreference, lastTimeUseFreeUsage: Long) {
        val newValue =
            DailyFreeUsage(
                lastTimeUseFreeUsage,
                0
            )
        store(pref, newValue)
    }

    fun usedFreeUsage(pref: BaseSharePreference) {
        usedFreeUsage(pref, 1)
    }

    /**
     * Example: a balance of 3 with count 1 stores 2, and count -2 stores 5. The result is not
     * clamped and may go below zero, which getFreeUsage hides by reporting 0.
     */
    private fun usedFreeUsage(pref: BaseSharePreference, count: Int = 1) {
        if (count == 0) return
        val dailyFreeUsage = fetch(pref)

        val newValue = DailyFreeUsage(
            System.currentTimeMillis(),
            dailyFreeUsage.usedUsage - count,
        )
        store(pref, newValue)
    }
}
