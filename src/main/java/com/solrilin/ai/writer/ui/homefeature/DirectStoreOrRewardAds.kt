/*
 * After a half-second pause, turns an email regeneration action into one of two screens: the
 * direct store under the limit condition for the selected feature, or a rewarded ad offer from
 * compose. A null action or any other action does nothing.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.email.EmailRegenerationAction
import kotlinx.coroutines.delay
import unnamed.DirectStoreCallback

internal suspend fun FeatureHomeFragment.showDirectStoreOrRewardAdsFromEmailRegeneration(
    action: EmailRegenerationAction?,
) {
    // This suspension can be cancelled, so if the calling coroutine is cancelled during these 500
    // ms, neither screen opens.
    delay(500)
    when (action) {
        EmailRegenerationAction.DIRECT_STORE -> {
            // Show direct store
            openDirectStoreWithLimit(
                condition = DirectStoreFrom.LIMIT,
                endpoint = viewModel.selectedFeature,
                listener = object : DirectStoreCallback {
                    override fun onCallback() {
                        // Do nothing
                    }

                },
            )
        }

        EmailRegenerationAction.REWARD_ADS -> {
            // Offer reward ads
            showDirectStoreRewardedAds(
                rewardAdsFrom = RewardAdsFrom.COMPOSE,
            )
        }

        else -> Unit
    }
}
