/*
 * Declares the ad operations screens call (banner, interstitial, open-app and rewarded ads), each
 * reporting outcomes through callbacks; setShowAd has an empty default body, so implementers need
 * not override it.
 */
package com.solrilin.ai.writer.bases

import android.app.Activity
import android.view.ViewGroup
import unnamed.AdEventListener

interface AdsController {
    fun setShowAd(value: Boolean) {}
    fun displayBannerAds(viewGroup: ViewGroup?, onHideOrShow: (Boolean) -> Unit)
    fun showInterstitialAds(
        activity: Activity,
        eventType: String,
        interstitialAdCallback: AdEventListener? = null,
    ) : Boolean

    fun showOpenAppAds(
        activity: Activity,
        onAdsShowing: ((Boolean) -> Unit)?,
        onAdsDismiss: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ) : Boolean

    fun showAdsRewards(
        activity: Activity,
        onFailed: () -> Unit,
        onSuccess: () -> Unit
    )
}
