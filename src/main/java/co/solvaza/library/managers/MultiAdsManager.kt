package co.solvaza.library.managers

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.applovin.mediation.MaxReward
import com.google.android.gms.ads.rewarded.RewardItem
import com.solrilin.ai.writer.models.adsThresholdMap
import com.solrilin.ai.writer.models.adsType
import com.solrilin.ai.writer.models.getAdsDefault
import unnamed.AdEventListener
import unnamed.AppConstants
import unnamed.AppRemoteConfig
import unnamed.BannerExtraTrackingInfo
import unnamed.BannerTrackingInfo
import unnamed.CompletionCallbacks

/**
 * The app's ads: AdMob (AdsManager) or AppLovin MAX (AdsMaxManager), whichever network the remote
 * AdsConfigs marks as default (AdMob when none is), built from the remote config in force when ads
 * start; ads stay off until setAdsEnabled(true).
 */
class MultiAdsManager(private val application: Application) {
    enum class AdsType { ADMOB, ADMAX }

    private val adsConfigs get() = AppRemoteConfig.adsConfigs
    private val adsType: AdsType get() = adsConfigs?.getAdsDefault()?.adsType() ?: AdsType.ADMOB
    private val isTesting get() = AppRemoteConfig.useMediationTest.second.toString() == "true"
    private var adsEnabled = false
    private var initialized = false

    // Built anew at each call to setAdsEnabled until ads start, so that the manager that loads ads takes its
    // unit ids from the config in force then, not from the one before remote config was read.
    private var admobHolder = lazy(::newAdmob)
    private val admob get() = admobHolder.value
    private var maxHolder = lazy(::newMax)
    private val max get() = maxHolder.value

    private fun newAdmob(): AdsManager {
        val item = adsConfigs?.getAdsDefault()
        val thresholds = adsConfigs?.adsThresholdMap() ?: emptyMap()
        return AdsManager(
            application, thresholds, adsEnabled, isTesting, item?.interstitialUnitId.orEmpty(), item?.bannerId,
            item?.rewardAdsId, item?.openAppAdsId, true, null, null, hashMapOf(), null,
            AppConstants.retryCount, AppConstants.retryCount, 1000, false, false
        ).apply { updateInterstitialThresholds(thresholds) }
    }

    private fun newMax(): AdsMaxManager {
        val item = adsConfigs?.getAdsDefault()
        val thresholds = adsConfigs?.adsThresholdMap() ?: emptyMap()
        return AdsMaxManager(
            application, thresholds, adsEnabled, isTesting, item?.interstitialUnitId.orEmpty(), item?.bannerId.orEmpty(),
            item?.rewardAdsId, item?.openAppAdsId, true, null, hashMapOf(), null, AppConstants.retryCount
        ).apply { setInterstitialThresholds(thresholds) }
    }

    /** Turns ads on or off; turning them on starts the network once consent allows it and remote config is read. */
    fun setAdsEnabled(enabled: Boolean) {
        adsEnabled = enabled
        if (!initialized) {
            admobHolder = lazy(::newAdmob)
            maxHolder = lazy(::newMax)
        }
        val onInit: (Boolean) -> Unit = { initialized = initialized || it }
        when (adsType) {
            AdsType.ADMOB -> admob.run {
                setShowAds(enabled)
                if (enabled && !initialized && adsConfigs != null) init(callback = onInit)
            }
            AdsType.ADMAX -> max.run {
                isShowAds = enabled
                if (enabled && !initialized && adsConfigs != null && canRequestAds()) init(onInit)
            }
        }
    }

    /** The privacy policy and terms links are shown by the consent form's own configuration. */
    fun requestConsent(
        activity: Activity,
        needCheck: Boolean,
        privacyPolicyUrl: String?,
        termsOfServiceUrl: String?,
        hashTestDeviceId: String,
        retry: Int,
        onFailure: () -> Unit,
        onSuccess: () -> Unit
    ) = when (adsType) {
        AdsType.ADMOB -> admob.requestConsent(activity, needCheck, true, isTesting, hashTestDeviceId, retry, onFailure, onSuccess)
        AdsType.ADMAX -> max.requestConsent(activity, needCheck, true, isTesting, hashTestDeviceId, retry, onFailure, onSuccess)
    }

    fun isConsentRequired(): Boolean = when (adsType) {
        AdsType.ADMOB -> admob.isPrivacyOptionsRequired()
        AdsType.ADMAX -> max.isPrivacyOptionsRequired()
    }

    fun showConsentForm(activity: Activity) = when (adsType) {
        AdsType.ADMOB -> admob.showPrivacyOptions(activity, 0, null)
        AdsType.ADMAX -> max.showPrivacyOptionsForm(activity, 0, null)
    }

    /** MAX loads its interstitial on the first show call and shows it once loaded. */
    fun isInterstitialReady(): Boolean = when (adsType) {
        AdsType.ADMOB -> admob.getInterstitialAd() != null
        AdsType.ADMAX -> max.isShowAds && max.canRequestAds()
    }

    /** Rejections before any load report onFinished(false), so the banner container hides. */
    fun loadBannerAd(pageName: String, viewGroup: ViewGroup, callbacks: CompletionCallbacks) {
        val onLoaded: (Boolean) -> Unit = { if (!it) callbacks.onFinished(false) }
        when (adsType) {
            AdsType.ADMOB -> admob.showBannerAds(pageName, viewGroup, callbacks, BannerExtraTrackingInfo(), onLoaded, null, false, 0, null)
            AdsType.ADMAX -> max.showBannerAd(pageName, viewGroup, callbacks, BannerTrackingInfo(), onLoaded, null, null)
        }
    }

    fun showRewardedAd(
        activity: Activity,
        onAdmobReward: (RewardItem?, Boolean) -> Unit,
        onMaxReward: (MaxReward?, Boolean) -> Unit,
        onDismiss: () -> Unit,
        onAdsLoaded: (Boolean) -> Unit
    ) = when (adsType) {
        AdsType.ADMOB -> admob.showRewardedAd(activity, onAdmobReward, onDismiss, onAdsLoaded)
        AdsType.ADMAX -> max.showRewardedAd(activity, onMaxReward, onDismiss, onAdsLoaded)
    }

    /**
     * isSkipByReward keeps a MAX interstitial from showing over a rewarded ad. MAX returns true once it has
     * requested the ad; a load that then fails ends it for the listener as a close does.
     */
    fun showInterstitialAd(
        activity: Activity,
        eventType: String,
        showNow: Boolean,
        listener: AdEventListener?,
        isSkipByReward: Boolean = false
    ): Boolean = when (adsType) {
        AdsType.ADMOB -> admob.showInterstitialAd(activity, eventType, showNow, listener, emptyMap(), null)
        AdsType.ADMAX -> max.showInterstitialAd(
            activity, eventType, showNow, listener, checkRewardShowing = isSkipByReward, callback = { if (!it) listener?.onClosed() }
        )
    }

    fun showAppOpenAd(
        activity: Activity,
        onAdsShowing: ((Boolean) -> Unit)?,
        onAdsDismiss: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean = when (adsType) {
        AdsType.ADMOB -> admob.showOpenAppAd(activity, onAdsShowing, onAdsDismiss, onAdsLoaded)
        AdsType.ADMAX -> max.showOpenAppAd(onAdsShowing, onAdsDismiss, onAdsLoaded)
    }
}
