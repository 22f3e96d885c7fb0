/*
 * Gson type token used by dailyRewardedAdsConfig to build one DailyRewardedAdsConfig.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.DailyRewardedAdsConfig

class DailyRewardedAdsConfigType : TypeToken<DailyRewardedAdsConfig>() {
}
