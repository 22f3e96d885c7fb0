/*
 * Decides whether banner, rewarded, interstitial and app-open ads are shown, and forwards them to
 * MultiAdsManager. A local premium flag, set through setPremiumAccount, makes every show method
 * return early. Banner and interstitial ads also need their remote-config entry to be enabled.
 * Subclasses supply the quota and ads managers, and setShowAd keeps the ads manager's enabled flag
 * in step with the premium state pushed from BaseActivity. Exceptions thrown while showing ads are
 * swallowed and reported as a hidden banner or as false.
 */
package com.solrilin.ai.writer.bases

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import co.solvaza.library.managers.MultiAdsManager
import co.solvaza.library.views.BaseApplication
import com.applovin.mediation.MaxReward
import com.google.android.gms.ads.rewarded.RewardItem
import com.solrilin.ai.writer.MainApplication
import unnamed.AdEventListener
import unnamed.AppRemoteConfig
import unnamed.CompletionCallbacks
import unnamed.PremiumAware
import unnamed.QuotaManager
import unnamed.runDelayed

abstract class BaseAdsManagerApplication : BaseApplication(), AdsController, PremiumAware {
    /**
     * Holds the reward from whichever network's reward callback fired; it is read and cleared when
     * the rewarded ad completes.
     */
    private var lastRewardItem: Any? = null
    private var isPremiumAccountLocal = false
    abstract fun fetchQuotaManager(): QuotaManager
    abstract fun fetchMultiAdsManager(): MultiAdsManager

    override fun displayBannerAds(
        viewGroup: ViewGroup?,
        onHideOrShow: (Boolean) -> Unit
    ) {
        // A null container returns without ever calling onHideOrShow.
        if (viewGroup == null) return
        val adsConfig = AppRemoteConfig.adsConfigs
        val isEnableAds = adsConfig?.bannerAds?.isEnable ?: false
        // Premium means either the local flag or an active purchase on the application.
        val isPremiumAccount = isPremiumAccount() || MainApplication.getInstance().isPurchaseActive()
        if (isPremiumAccount || !isEnableAds) {
            onHideOrShow.invoke(false)
            return
        }
        try {
            // Clears any previous banner before a new one is loaded into the same container.
            viewGroup.removeAllViews()
            fetchMultiAdsManager().loadBannerAd(
                "com.solrilin.ai.writer",
                viewGroup,
                object : CompletionCallbacks {
                    override fun onStart() {
                        super.onCancelled()
                    }

                    override fun onFinished(isSuccess: Boolean) {
                        super.onFinished(isSuccess)
                        // Premium is checked again because it may have changed while the banner
                        // loaded. The banner is reported as shown only when loading succeeded and
                        // the user is not premium.
                        val isPremiumAccount =
                            isPremiumAccountLocal || MainApplication.getInstance().isPurchaseActive()
                        onHideOrShow.invoke(isSuccess && !isPremiumAccount)
                    }

                    override fun onCancelled() {
                        super.onStart()
                    }

                    override fun onClosed() {
                        super.onClosed()
                    }
                }
            )
        } catch (ignored: Exception) {
            onHideOrShow.invoke(false)
        }
    }

    open fun isPremiumAccount(): Boolean {
        return isPremiumAccountLocal
    }

    override fun setPremiumAccount(isPremiumAccount: Boolean) {
        isPremiumAccountLocal = isPremiumAccount
    }

    override fun setShowAd(isShowAd: Boolean) {
        super.setShowAd(isShowAd)
        fetchMultiAdsManager().setAdsEnabled(isShowAd)
    }

    override fun showAdsRewards(
        activity: Activity,
        onFailed: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Premium users get neither onSuccess nor onFailed.
        if (isPremiumAccount()) return
        val adContentView = activity.findViewById<View>(android.R.id.content)
        // Delayed outcomes are posted on the root view, so if it is null neither outcome is ever
        // reported.
        val rootView: View? = adContentView?.rootView
        // reports the failure shortly after the ad ends without a reward
        val failedCallback: Runnable = Runnable { onFailed.invoke() }
        fetchMultiAdsManager().showRewardedAd(
            activity,
            { rewardItem: RewardItem?, _: Boolean ->
                lastRewardItem = rewardItem
            },
            { maxReward: MaxReward?, _: Boolean ->
                lastRewardItem = maxReward
            },
            {
                // A stored reward means the user earned it. It is cleared so the next ad starts
                // clean, and onSuccess runs after a 200 ms delay.
                if (lastRewardItem != null) {
                    lastRewardItem = null
                    rootView?.runDelayed(200) { onSuccess.invoke() }
                } else {
                    // Removing before posting keeps at most one pending failure. The show-result
                    // callback below also posts onFailed when showing fails and cancels it on
                    // success.
                    rootView?.removeCallbacks(failedCallback)
                    rootView?.postDelayed(failedCallback, 200)
                }
            },
            { isSuccess: Boolean ->
                if (isSuccess) rootView?.removeCallbacks(failedCallback) else rootView?.postDelayed(failedCallback, 200)
            }
        )
    }

    override fun showInterstitialAds(
        activity: Activity,
        eventType: String,
        interstitialAdCallback: AdEventListener?
    ): Boolean {
        if (isPremiumAccount()) return false
        val appRemoteConfig = AppRemoteConfig
        val adsConfig = appRemoteConfig.adsConfigs
        val isEnableAds = adsConfig?.interstitialAds?.isEnable
        // A missing config or flag counts as disabled.
        if (isEnableAds != true) return false
        var isAdsShowing = false
        try {
            isAdsShowing = fetchMultiAdsManager()
                .showInterstitialAd(
                    activity,
                    eventType,
                    true,
                    interstitialAdCallback,
                    isSkipByReward = appRemoteConfig.isSkipByReward()
                )
        } catch (ignored: Exception) {
        }
        return isAdsShowing
    }

    override fun showOpenAppAds(
        activity: Activity,
        onAdsShowing: ((Boolean) -> Unit)?,
        onAdsDismiss: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean {
        if (isPremiumAccount()) return false
        return try {
            // A null result from the ads manager is treated as not shown.
            fetchMultiAdsManager()
                .showAppOpenAd(
                    activity,
                    onAdsShowing,
                    onAdsDismiss,
                    onAdsLoaded
                ) ?: false
        } catch (ignored: Exception) {
            false
        }
    }


}
