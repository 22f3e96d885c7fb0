// Stand-in for Google Mobile Ads' app-open format (see MobileAds.kt for why): loads on the main
// thread, shows once, reporting shown then dismissed.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenStandIn
import com.google.android.gms.ads.loadStandIn

class AppOpenAd private constructor(adUnitId: String) : FullScreenStandIn(adUnitId) {
    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    fun show(activity: Activity) = showStandIn(activity, null, null)

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) =
            loadStandIn(adUnitId, callback) { AppOpenAd(adUnitId) }
    }
}
