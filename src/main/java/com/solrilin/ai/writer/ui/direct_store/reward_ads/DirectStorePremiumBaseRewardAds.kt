/*
 * Base activity for reward-ads premium screens that reads the ad source from the intent and
 * exposes it through rewardAdsFrom().
 */
package com.solrilin.ai.writer.ui.direct_store.reward_ads

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.solrilin.ai.writer.bases.BaseActivity

abstract class DirectStorePremiumBaseRewardAds<T : ViewBinding>(clazz: Class<T>) :
    BaseActivity<T>(clazz) {

    private fun loadIntentParams() {
        intent.extras?.getString("KEY_REWARD_ADS_FROM").also {
            // A missing extra, or no extras at all, stores "" instead of null.
            rewardAdsFrom = it ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        loadIntentParams()
        // Runs before super.onCreate, so the value is already set during base setup.
        super.onCreate(savedInstanceState)
    }

    private var rewardAdsFrom: String? = null

    fun rewardAdsFrom(): String? = rewardAdsFrom
}
