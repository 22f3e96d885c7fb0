// Stand-in for Google Mobile Ads' rewarded format (see MobileAds.kt for why): loads on the main
// thread, shows once, reporting shown, then the reward (one unit), then dismissed.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenStandIn
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.loadStandIn

interface RewardItem {
    val amount: Int
    val type: String
}

internal class UnitReward(override val amount: Int, override val type: String) : RewardItem

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor(adUnitId: String) : FullScreenStandIn(adUnitId) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showStandIn(activity, UnitReward(1, "reward"), listener)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            loadStandIn(adUnitId, callback) { RewardedAd(adUnitId) }
    }
}
