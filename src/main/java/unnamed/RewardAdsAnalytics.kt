package unnamed

import co.solvaza.library.managers.AnalyticsManager

/**
 * Logs the reward-ads offer being shown and its reward being earned.
 */
object RewardAdsAnalytics {
    fun trackShown(from: String) = AnalyticsManager.logEvent(AnalyticsEvent("reward_ads_shown", mapOf("source" to from)))

    fun trackRewarded(from: String) = AnalyticsManager.logEvent(AnalyticsEvent("reward_ads_rewarded", mapOf("source" to from)))
}
