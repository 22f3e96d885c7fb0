/*
 * Checks three usage limits kept in BaseSharePreference: the daily free-usage counter, the daily
 * cap on rewarded ads, and QuotaManager as driven through QuotaHelper. Each test starts Koin with
 * a BaseSharePreference single and stops it afterwards, because Koin refuses a second startKoin
 * while one is running. Time-based refills are tested by writing a last-use record with a past
 * timestamp straight into the preference.
 */
package com.solrilin.ai.writer.logic

import android.app.Application
import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.models.DailyFreeUsage
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.DailyRewardedAdsLimitHelper
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppRemoteConfig
import unnamed.QuotaHelper
import unnamed.QuotaInfo
import unnamed.QuotaManager
import unnamed.write

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FreeUsageAndQuotaTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var preference: BaseSharePreference

    @Before
    fun setUp() {
        // The free-usage limit is read from AppRemoteConfig, so its defaults are loaded before
        // each test overrides a value.
        applyRemoteConfigDefaults(app)
        // as the app's dataStorageModule declares it
        startKoin { androidContext(app); modules(module { single { BaseSharePreference(androidContext()) } }) }
        preference = BaseSharePreference(app)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Writes the stored record as if the last use happened hoursAgo hours before now, with
     * remaining uses left.
     */
    private fun storeLastUse(hoursAgo: Long, remaining: Int) = preference.write(
        SharedPreferenceKey.STRING_JSON_DAILY_FREE_USAGE,
        Gson().toJson(DailyFreeUsage(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo), remaining)),
    )

    @Test
    fun freeUsesAreSeededOnceFallPerUseAndRefillADayAfterTheLastUse() {
        AppRemoteConfig.dailyFreeUsageConfigPair.second = "{\"dailyFreeUsageNumber\": 3}"
        // The first init seeds 3 from the config. A second init after one use leaves 2, so seeding
        // happens only once.
        DailyFreeUsageHelper.initFreeUsage(preference)
        assertEquals(3, DailyFreeUsageHelper.getFreeUsage(preference))
        DailyFreeUsageHelper.usedFreeUsage(preference)
        DailyFreeUsageHelper.initFreeUsage(preference)
        assertEquals(2, DailyFreeUsageHelper.getFreeUsage(preference))

        // Three uses starting from 2 leave 0, not -1, so the count stops at zero.
        DailyFreeUsageHelper.usedFreeUsage(preference)
        DailyFreeUsageHelper.usedFreeUsage(preference)
        DailyFreeUsageHelper.usedFreeUsage(preference)
        assertEquals(0, DailyFreeUsageHelper.getFreeUsage(preference))
        // A reset straight after the last use changes nothing, because a day has not yet passed.
        DailyFreeUsageHelper.dailyResetFreeUsage(preference)
        assertEquals(0, DailyFreeUsageHelper.getFreeUsage(preference))

        // At 23 hours the count stays 0; at 24 hours it refills to the configured 3.
        storeLastUse(hoursAgo = 23, remaining = 0)
        DailyFreeUsageHelper.dailyResetFreeUsage(preference)
        assertEquals(0, DailyFreeUsageHelper.getFreeUsage(preference))
        storeLastUse(hoursAgo = 24, remaining = 0)
        DailyFreeUsageHelper.dailyResetFreeUsage(preference)
        assertEquals(3, DailyFreeUsageHelper.getFreeUsage(preference))
    }

    @Test
    fun rewardedAdsAreCappedPerDay() {
        // With a cap of 3, two views leave 1 and two more leave 0, not -1.
        DailyRewardedAdsLimitHelper.usedFreeUsage(preference)
        DailyRewardedAdsLimitHelper.usedFreeUsage(preference)
        assertEquals(1, DailyRewardedAdsLimitHelper.getFreeUsage(preference, 3))
        DailyRewardedAdsLimitHelper.usedFreeUsage(preference)
        DailyRewardedAdsLimitHelper.usedFreeUsage(preference)
        assertEquals(0, DailyRewardedAdsLimitHelper.getFreeUsage(preference, 3))
    }

    @Test
    fun quotaRefusesPastItsLimitOnlyWhileLimited() {
        val reached = mutableListOf<String>()
        // true turns limiting on; quota screenSwitch allows 2 uses, and the callback records the
        // name of each quota that is reached.
        val quota = QuotaManager(app, true, listOf(QuotaInfo("screenSwitch", 2)), onQuotaReach = { reached += it })
        assertTrue(QuotaHelper.tryConsume(quota))
        // After one of two uses countUsage reads 1, and after a reset it reads 2, so it reports
        // the uses left.
        assertEquals(1, QuotaHelper.countUsage(quota))
        assertTrue(QuotaHelper.tryConsume(quota))
        // The third attempt is refused and reports screenSwitch once through onQuotaReach.
        assertFalse(QuotaHelper.tryConsume(quota))
        assertEquals(listOf("screenSwitch"), reached)
        QuotaHelper.reset(quota)
        assertEquals(2, QuotaHelper.countUsage(quota))

        // With limiting off, a limit of 1 still accepts all three attempts.
        val unlimited = QuotaManager(app, false, listOf(QuotaInfo("screenSwitch", 1)), onQuotaReach = { reached += it })
        repeat(3) { assertTrue(QuotaHelper.tryConsume(unlimited)) }
    }
}
