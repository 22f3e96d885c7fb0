/*
 * Keeps launch and ad counters in shared preferences and combines them with remote config to
 * decide when app-open ads, interstitials, onboarding and the daily free-usage reset apply. Each
 * launch calls countTimeOpenApp to raise the open count. canOpenAOA compares that count with the
 * remote threshold, and resetTimeOpenAppIfNeeded sets it back to zero when the config loops.
 * markLastTimeInterstitial stores a timestamp that canShowNextInterstitialAds later measures
 * against the remote minimum gap. The preference store and billing manager are injected lazily by
 * Koin and shared by every subclass.
 */
package com.solrilin.ai.writer.bases

import androidx.viewbinding.ViewBinding
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.BillingClientManager
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.OpenAppAds
import com.solrilin.ai.writer.preference.SharedPreferenceKey.BOOL_MARKED_OPEN_ONBOARDING
import com.solrilin.ai.writer.preference.SharedPreferenceKey.INT_COUNT_OPEN_APP
import com.solrilin.ai.writer.preference.SharedPreferenceKey.LONG_LAST_TIME_DISPLAY_INTERSTITIAL_ADS
import org.koin.android.ext.android.inject
import unnamed.AppRemoteConfig
import unnamed.get
import unnamed.logd
import unnamed.put

abstract class CounterActivity<VDB : ViewBinding> : BaseActivity<VDB> {

    constructor(clazz: Class<VDB>) : super(clazz)

    private val preference: BaseSharePreference by inject()

    private val billingClientManager: BillingClientManager by inject()

    override val billingManager: BillingClientManager
        get() = billingClientManager

    /**
     * True once the app has been opened at least [count] times
     */
    private fun checkOpenAOA(count: Int?): Boolean =
        preference.get(INT_COUNT_OPEN_APP, 0) >= (count ?: Int.MAX_VALUE)

    private fun resetTimeOpenApp() {
        preference.put(INT_COUNT_OPEN_APP, 0)
    }

    private fun getLastTimeInterstitialMillis(): Long =
        preference.get(LONG_LAST_TIME_DISPLAY_INTERSTITIAL_ADS, 0L)

    /**
     * True only when the config exists, isOpenAppAds is exactly true and the stored open count has
     * reached countOpenApp. A null countOpenApp becomes Int.MAX_VALUE in checkOpenAOA, so that
     * check fails.
     */
    private fun isOpenAOA(aoaModel: OpenAppAds?): Boolean {
        aoaModel?.also { config ->
            val enableBySetting = config.isOpenAppAds == true
            val canOpen = enableBySetting && checkOpenAOA(config.countOpenApp)
            if (canOpen) {
                return true
            }
        }
        return false
    }

    /**
     * Stays true until markOpenOnboarding stores false.
     */
    fun firstTimeOpenOnboarding(): Boolean = preference.get(BOOL_MARKED_OPEN_ONBOARDING, true)

    fun countTimeOpenApp() {
        /**
         * Use for show AOA
         */
        val countTime = preference.get(INT_COUNT_OPEN_APP, 0)
        // The count starts from a default of 0, so the first launch stores 1.
        val currentCountTime = countTime + 1
        preference.put(INT_COUNT_OPEN_APP, currentCountTime)
        logd("countTimeOpenApp $currentCountTime")
    }

    /**
     *  Can open app open ad
     */
    fun canOpenAOA(from: StateRunning): Boolean {
        // With no app-open config there is no ad.
        val con = AppRemoteConfig.adsConfigs?.openAppAds ?: return false
        val openAOA = isOpenAOA(con)
        return when (from) {
            StateRunning.FOREGROUND -> openAOA
            // When coming back from the background, the config's isRunningForeground flag must
            // also be true. For example, threshold 3, count 3 and a null flag gives true from
            // FOREGROUND but false from BACKGROUND.
            StateRunning.BACKGROUND -> openAOA && con.isRunningForeground == true
        }
    }

    /**
     * Resets only when isLoop is true, so the threshold must be reached again before the next ad.
     * A null config or a null isLoop leaves the count as it is.
     */
    fun resetTimeOpenAppIfNeeded() {
        AppRemoteConfig.adsConfigs?.openAppAds?.also { config ->
            val isLoop = (config.isLoop ?: false)
            if (isLoop) resetTimeOpenApp()
        }
    }

    fun dailyResetFreeUsage() {
        // A missing config or a null isDailyReset still resets; only an explicit false skips the
        // reset.
        AppRemoteConfig.dailyFreeUsageConfig?.also { config ->
            val isDailyReset = ((config.isDailyReset) ?: true)
            // also is inline, so this return leaves dailyResetFreeUsage itself.
            if (isDailyReset.not()) return
        }

        DailyFreeUsageHelper.dailyResetFreeUsage(preference)
    }

    fun canShowNextInterstitialAds(): Boolean {
        val lastTimeDisplayed = getLastTimeInterstitialMillis()
        // With no stored time the default of 0 makes the gap the whole epoch time, so the first
        // interstitial always passes. With a 30000 ms limit and a showing 20000 ms ago, 20000 is
        // not greater than 30000, so the result is false.
        val lastTimes = (System.currentTimeMillis() - lastTimeDisplayed)

        return lastTimes > AppRemoteConfig.durationInterstitialAdsMillis
    }

    fun markLastTimeInterstitial() {
        preference.put(
            LONG_LAST_TIME_DISPLAY_INTERSTITIAL_ADS,
            System.currentTimeMillis()
        )
    }

    fun markOpenOnboarding() {
        preference.put(
            BOOL_MARKED_OPEN_ONBOARDING,
            false
        )
    }
}
