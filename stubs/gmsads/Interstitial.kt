// Stand-in for Google Mobile Ads' interstitial format (see MobileAds.kt for why): loads on the main
// thread, shows once, reporting shown then dismissed.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenStandIn
import com.google.android.gms.ads.loadStandIn

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor(adUnitId: String) : FullScreenStandIn(adUnitId) {
    fun show(activity: Activity) = showStandIn(activity, null, null)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            loadStandIn(adUnitId, callback) { InterstitialAd(adUnitId) }
    }
}
