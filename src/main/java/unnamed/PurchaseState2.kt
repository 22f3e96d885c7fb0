package unnamed

import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.DailyRewardedAdsLimitHelper

/**
 * Whether the reward-ads offer is on, and the grant of a watched ad.
 */
object PurchaseState2 {
    val instance: PurchaseState2 get() = this

    fun isRewardAvailable(): Boolean = AppRemoteConfig.dailyRewardedAdsConfig?.isDisplayRewardedAds == true

    fun shouldShowRewardAds(): Boolean = isRewardAvailable()

    // Adds the configured free uses and counts the ad against the daily limit.
    fun recordReward(preference: BaseSharePreference) {
        DailyFreeUsageHelper.addFreeUsage(preference, AppRemoteConfig.dailyRewardedAdsConfig?.freeUsage() ?: 0)
        DailyRewardedAdsLimitHelper.usedFreeUsage(preference)
    }
}
