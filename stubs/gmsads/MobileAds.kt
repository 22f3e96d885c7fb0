// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the only served version,
// 19.0.1, predates the API the app calls (InterstitialAd.load, AppOpenAd, RewardedAd,
// FullScreenContentCallback, ...) and no ad server can be reached here. Only the members the app
// calls. A load succeeds on the main thread; a banner is a plain view showing the word "Ad"; a
// full-screen ad reports shown (and logs it under the tag "Ads"), then the reward where it has one, then dismissed. Whether the user
// earns that reward comes from the system property "gmsads.userEarnsReward" (default true), so a
// test can have a rewarded ad dismissed without its reward.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import com.google.android.gms.ads.rewarded.RewardItem

/** The activity that hosts a full-screen ad. */
open class AdActivity : Activity()

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString(): String = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, val responseInfo: ResponseInfo?) :
    AdError(code, message, domain)

class ResponseInfo(val mediationAdapterClassName: String?) {
    override fun toString(): String = "ResponseInfo(adapter=$mediationAdapterClassName)"
}

class AdValue(val valueMicros: Long, val currencyCode: String)

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

open class AdRequest protected constructor(val networkExtras: Map<Class<*>, Bundle>) {
    open class Builder {
        protected val extras = LinkedHashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapterClass: Class<out MediationExtrasReceiver>, extras: Bundle): Builder {
            this.extras[adapterClass] = extras
            return this
        }

        open fun build(): AdRequest = AdRequest(extras)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /** The anchored adaptive banner: the given width in dp, a height of 50 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize = AdSize(width, 50)
    }
}

abstract class AdListener {
    open fun onAdClicked() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
    open fun onAdOpened() {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

internal val mainHandler = Handler(Looper.getMainLooper())

/** Loads on the main thread: an empty unit id fails as an invalid request, any other loads. */
internal fun <T> loadStandIn(adUnitId: String, callback: AdLoadCallback<T>, create: () -> T) {
    mainHandler.post {
        if (adUnitId.isEmpty()) {
            callback.onAdFailedToLoad(LoadAdError(1, "Invalid request: empty ad unit id", "com.google.android.gms.ads", null))
        } else {
            callback.onAdLoaded(create())
        }
    }
}

/** Shared body of the full-screen formats: each ad shows once. */
abstract class FullScreenStandIn(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    val responseInfo: ResponseInfo = ResponseInfo(null)
    private var shown = false

    protected fun showStandIn(activity: Activity, reward: RewardItem?, listener: OnUserEarnedRewardListener?) {
        mainHandler.post {
            val callback = fullScreenContentCallback
            if (shown) {
                callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown", "com.google.android.gms.ads"))
                return@post
            }
            shown = true
            Log.i("Ads", "${javaClass.simpleName} shown")
            callback?.onAdShowedFullScreenContent()
            if (reward != null && System.getProperty("gmsads.userEarnsReward", "true").toBoolean()) {
                listener?.onUserEarnedReward(reward)
            }
            callback?.onAdDismissedFullScreenContent()
        }
    }
}

/** The banner: a plain view that shows the word "Ad" once loaded. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var adSize: AdSize? = null
    private var onPaidEventListener: OnPaidEventListener? = null

    fun setAdSize(size: AdSize) {
        adSize = size
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun getOnPaidEventListener(): OnPaidEventListener? = onPaidEventListener

    fun loadAd(request: AdRequest) {
        mainHandler.post {
            if (adUnitId.isEmpty()) {
                adListener?.onAdFailedToLoad(LoadAdError(1, "Invalid request: empty ad unit id", "com.google.android.gms.ads", null))
                return@post
            }
            removeAllViews()
            addView(TextView(context).apply { text = "Ad" })
            responseInfo = ResponseInfo(null)
            adListener?.onAdLoaded()
            adListener?.onAdImpression()
        }
    }
}
