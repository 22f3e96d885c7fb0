/*
 * Collects optional launch settings through chained setters and turns them into an extras Bundle;
 * the companion reads the bottom-up flag back from an Intent under the same key.
 */
package com.solrilin.ai.writer.ui.direct_store

import android.content.Intent
import android.os.Bundle

class ActivityArgsBuilder() {
    private var bottomUp: Boolean? = null
    private var pageName: String? = null
    private var rewardAdsFrom: String? = null

    fun setBottomUp(isBottomUp: Boolean?): ActivityArgsBuilder {
        this.bottomUp = isBottomUp
        return this
    }

    fun setPageName(name: String): ActivityArgsBuilder {
        this.pageName = name
        return this
    }

    fun setRewardAdsFrom(name: String): ActivityArgsBuilder {
        this.rewardAdsFrom = name
        return this
    }

    fun toBundle(): Bundle {
        val bundle = Bundle();
        // A null setting writes no key at all, so readers fall back to their own defaults instead
        // of finding a stored value.
        bottomUp?.also { bundle.putBoolean(KEY_IS_BOTTOM_UP, it) }
        pageName?.also { bundle.putString(KEY_PAGE_NAME, it) }
        rewardAdsFrom?.also { bundle.putString(KEY_REWARD_ADS_FROM, it) }
        return bundle
    }

    companion object IntentReader {
        const val KEY_IS_BOTTOM_UP = "IS_BOTTOM_UP_ACTIVITY"
        const val KEY_PAGE_NAME = "KEY_PAGE_NAME"
        const val KEY_REWARD_ADS_FROM = "KEY_REWARD_ADS_FROM"

        fun readBottomUp(intent: Intent?, default: Boolean): Boolean {
            // Both a null intent and a missing extra give back the default.
            return intent?.getBooleanExtra(KEY_IS_BOTTOM_UP, default) ?: default
        }
    }
}
