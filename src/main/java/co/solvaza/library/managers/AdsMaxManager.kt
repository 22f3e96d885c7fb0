/*
 * Loads and shows app open, banner, rewarded and interstitial ads through the AppLovin MAX SDK,
 * and uses the User Messaging Platform consent library to decide whether ads may be requested.
 * startAds or init starts the SDK and the first app open load; the show methods then check the
 * network and their unit id before creating or reusing a MAX ad object and attaching a listener.
 * Listeners post load progress into one shared AdsLoadState LiveData, report revenue and errors to
 * AdTracker, and reload ads after they close or fail. Interstitials are gated by per-event
 * counters, a trigger time and a reward-showing flag, and failed interstitial loads back off
 * exponentially.
 */
package co.solvaza.library.managers

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.get
import androidx.lifecycle.MutableLiveData
import co.solvaza.library.common.R
import co.solvaza.library.extension.ensureNetworkOrReload
import co.solvaza.library.extension.logDebug
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.logMessage
import co.solvaza.library.extension.setCrashlyticsKey
import co.solvaza.library.extension.shouldShowInterstitial
import co.solvaza.library.objects.TypeAds
import co.solvaza.library.objects.TypeAdsSupplier
import co.solvaza.library.objects.TypeLoadAds
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AdEventListener
import unnamed.AdsLoadState
import unnamed.AnalyticsEvent
import unnamed.AdCallback
import unnamed.AdsNetwork
import unnamed.BannerAdEvent
import unnamed.BannerTrackingInfo
import unnamed.AdErrorEvent
import unnamed.CompletionCallbacks

/**
 * Constructor values set the ad unit ids and gates: isShowAds turns ads off,
 * adsInterstitialAdThreshold maps event types to how many calls make an interstitial due,
 * bannerIdHashMap maps banner keys to unit ids, interstitialTriggerTime goes to
 * shouldShowInterstitial, and maxRetry is the default interstitial retry limit.
 */
class AdsMaxManager(
    val context: Context,
    private var adsInterstitialAdThreshold: Map<String, Int>,
    var isShowAds: Boolean,
    private val isTesting: Boolean,
    val interstitialUnitId: String,
    private var bannerId: String,
    val rewardAdsId: String?,
    val openAppAdsId: String?,
    private var isSingleInterAdMode: Boolean,
    private val nativeAdsId: String?,
    private var bannerIdHashMap: HashMap<String, String>,
    private var interstitialTriggerTime: Pair<Long, List<String>>?,
    private var maxRetry: Int,
) : AdsNetwork {
    /**
     * Held from the start of a load until the ad is displayed, hidden or fails; while it is
     * non-null, showRewardedAd starts no new load.
     */
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Replaced by each loadAppOpenAd call and cleared on hide; isAppOpenAdAvailable needs it
     * non-null.
     */
    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * These two are set by showOpenAppAd just before showing and invoked by the listener built in
     * loadAppOpenAd, so they belong to the latest show call rather than to the load call.
     */
    private var openAdDismissCallback: (() -> Unit)? = null
    private var openAdShowCallback: ((Boolean) -> Unit)? = null
    /**
     * Wall-clock milliseconds of the last successful app open load; while it is 0 the elapsed time
     * is huge, so isWithinHours is false.
     */
    private var lastOpenAdLoadTime: Long = 0
    /**
     * True from display to hide of an app open ad; showOpenAppAd neither shows nor reloads while
     * it is set.
     */
    private var openAdShowing = false
    private var interstitialAd: MaxInterstitialAd? = null
    private var interstitialCallback: AdEventListener? = null
    /**
     * Consecutive interstitial load failures, reset to 0 on a successful load and used for the
     * backoff delay and the retry cap.
     */
    private var interstitialRetryCount = 0
    /**
     * True between display and hide of a rewarded ad; interstitial calls with checkRewardShowing
     * skip showing while it holds.
     */
    private var rewardedAdShowing = false
    /**
     * Set after an interstitial is hidden so the background reload does not show itself in
     * onAdLoaded; only the ready branch of showInterstitialAd sets it back to false.
     */
    private var preLoad = false
    /**
     * Epoch milliseconds of the last trigger-time interstitial, 0 before any, passed to
     * shouldShowInterstitial as the reference for its cap.
     */
    private var lastInterstitialTime: Long = 0L

    /**
     * Shared load state for every ad type. Its value is null until init passes the isShowAds
     * check, so the state setters below do nothing before then; each update mutates the same
     * AdsLoadState and re-posts it so observers see the change.
     */
    private val adsState = MutableLiveData<AdsLoadState>()
    /**
     * Always null for this manager.
     */
    val adCallback: AdCallback?
        get() = null
    /**
     * Per-event call counters with one 0 entry per threshold key at construction; event types
     * without a threshold have no entry.
     */
    private val interstitialCounts = adsInterstitialAdThreshold.mapValues { 0 }.toMutableMap()

    fun setAdCallback(adCallback: AdCallback?) {
        // Not used for Max ads; intentionally empty.
    }

    /**
     * Initializes the ad unit. If ads are not to be shown, the interstitialAd is set to null and the callback is invoked with false.
     * Otherwise, the AppLovinSdk is initialized and the callback is invoked with true (or with false when there is no network).
     *
     * @param callback A function that is called after the ad unit is initialized. The function takes a Boolean parameter indicating whether the ad unit was successfully initialized or not.
     */
    fun init(callback: ((Boolean) -> Unit)? = null) {
        // With ads off the callback gets false and nothing is initialized, so adsState stays null.
        if (!isShowAds) {
            interstitialAd = null
            callback?.invoke(false)
            return
        }
        // The state object is set before the network check, so later state posts work even if this
        // call stops for lack of network.
        adsState.value = AdsLoadState()
        if (!ensureNetworkOrReload(context)) {
            callback?.invoke(false)
            return
        }
        val sdk: AppLovinSdk = AppLovinSdk.getInstance(context)
        sdk.settings.setVerboseLogging(true)
        // The app open load is requested here, before initializeSdk below; it returns early
        // without consent or without an open ad id.
        loadAppOpenAd()
        // In testing mode the advertising id is fetched on the IO dispatcher because the lookup
        // blocks, then registered as a test device; failures are only logged. The mediation
        // debugger is shown without waiting for that lookup.
        if (isTesting) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    val adId = adInfo.id
                    if (adId != null) {
                        adId.logMessage("AdvertisingId: $adId")
                        sdk.settings.setTestDeviceAdvertisingIds(
                            arrayListOf(
                                adId
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.message?.logMessage("exception")
                }
            }
            sdk.showMediationDebugger()
        }
        sdk.setMediationProvider("max")
        AdSettings.setDataProcessingOptions(arrayOf())
        // The completion listener only logs the consent dialog state.
        sdk.initializeSdk { configuration: AppLovinSdkConfiguration ->
            configuration.consentDialogState.name.logMessage("AppLovin SDK is initialized")
        }

        // True is reported as soon as initialization is requested, not when the SDK's completion
        // listener runs.
        callback?.invoke(true)
    }

    /**
     * True only when the consent library reports the privacy options status as REQUIRED; every
     * other status gives false.
     */
    override fun isPrivacyOptionsRequired(): Boolean {
        val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)
        return (consentInformation.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
    }

    companion object

    /**
     * Callback gets false without loading when ads are off, consent forbids requests, there is no
     * network or no open ad id. The listener keeps this callback, so it also receives display
     * failures and is reused for the reload after each hide.
     */
    private fun loadAppOpenAd(callback: ((Boolean) -> Unit)? = null) {
        if (!isShowAds || !canRequestAds()) {
            callback?.invoke(false)
            return
        }
        if (!ensureNetworkOrReload(context)) {
            callback?.invoke(false)
            return
        }
        if (openAppAdsId.isNullOrEmpty()) {
            callback?.invoke(false)
            return
        }
        adsState.value?.setOpenAppState(TypeLoadAds.LOADING)
        adsState.postValue(adsState.value)

        appOpenAd = MaxAppOpenAd(openAppAdsId ?: "YOUR_AD_UNIT_ID", context)
        appOpenAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                // This time starts the 4-hour window checked by isAppOpenAdAvailable.
                lastOpenAdLoadTime = Date().time
                adsState.value?.setOpenAppState(TypeLoadAds.LOAD_SUCCESS)
                adsState.postValue(adsState.value)
                callback?.invoke(true)
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                "Open app ads: MaxError = ${error.message}".logDebug()
                callback?.invoke(false)
                // A failed display reports false to both the load callback and the show callback.
                openAdShowCallback?.invoke(false)
            }

            override fun onAdDisplayed(ad: MaxAd) {
                openAdShowing = true
                openAdShowCallback?.invoke(true)
            }

            // The hidden ad is dropped and a new one requested before the dismiss callback runs,
            // so the next open ad is already loading when the caller resumes.
            override fun onAdHidden(ad: MaxAd) {
                appOpenAd = null
                openAdShowing = false
                loadAppOpenAd(callback)
                openAdDismissCallback?.invoke()
            }

            override fun onAdClicked(ad: MaxAd) {}

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                adsState.value?.setOpenAppState(TypeLoadAds.LOAD_FAIL)
                adsState.postValue(adsState.value)
                callback?.invoke(false)
                "Open app ads: MaxError = ${error.message}".logDebug()
                AdTracker.track(
                    AdErrorEvent(
                        TypeAdsSupplier.MAX,
                        TypeAds.OPEN,
                        error.message.toString(),
                        openAppAdsId.toString()
                    )
                )
            }
        })
        appOpenAd?.loadAd()
        // Every impression of this ad object reports revenue with the format open.
        appOpenAd?.setRevenueListener { ad ->
            AdTracker.trackRevenue(ad = ad, networkName = ad.networkName.orEmpty(), mediation = "max", adFormat = "open")
        }
    }

    /**
     * An open ad is usable only if one exists and the last successful load is under 4 hours old;
     * an older loaded ad is not shown.
     */
    private fun isAppOpenAdAvailable(): Boolean {
        return appOpenAd != null && isWithinHours(4)
    }

    /**
     * Loads a banner into adContainer, reusing a MAX view already at index 0 or adding a new
     * full-width one of banner_height. callback reports the load result, and callbacks gets
     * onFinished with the same result.
     */
    fun showBannerAd(
        pageName: String,
        adContainer: ViewGroup,
        callbacks: CompletionCallbacks?,
        bannerExtraTrackingInfo: BannerTrackingInfo,
        callback: ((Boolean) -> Unit)?,
        bannerKey: String?,
        extraData: Pair<Any, Any>?
    ) {
        if (!ensureNetworkOrReload(context)) {
            callback?.invoke(false)
            return
        }
        // bannerKey picks a unit from bannerIdHashMap only when the map is non-empty, and an
        // unknown key then gives an empty id and false. A null key, or any key with an empty map,
        // falls back to bannerId. Example: key " home " with map {home=u1} uses u1.
        val unitId = when {
            bannerKey?.let { bannerIdHashMap.isNotEmpty() } == true -> bannerIdHashMap[bannerKey.trim()] ?: ""
            else -> bannerId
        }
        if (unitId.isEmpty()) {
            callback?.invoke(false)
            return
        }
        if (isShowAds) {
            adsState.value?.setBannerState(TypeLoadAds.LOADING)
            adsState.postValue(adsState.value)

            // A reused view keeps the unit id it was built with. If index 0 holds another kind of
            // view the cast fails, maxAdView is null, and the listener, load and callbacks below
            // are all skipped.
            val maxAdView: MaxAdView? =
                if (adContainer.childCount > 0) {
                    try {
                        adContainer[0] as MaxAdView
                    } catch (e: Exception) {
                        logError(e)
                        null
                    }
                } else {
                    val localMaxAdView = MaxAdView(unitId, context).apply {
                        val height: Int = adContainer.context.resources.getDimensionPixelSize(R.dimen.banner_height)
                        setExtraParameter("adaptive_banner", "true")
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height
                        )
                    }
                    adContainer.addView(localMaxAdView)
                    localMaxAdView
                }

            maxAdView?.setListener(object : MaxAdViewAdListener {
                override fun onAdExpanded(ad: MaxAd) {
                }

                override fun onAdCollapsed(ad: MaxAd) {
                }

                override fun onAdLoaded(ad: MaxAd) {
                    adsState.value?.setBannerState(TypeLoadAds.LOAD_SUCCESS)
                    adsState.postValue(adsState.value)
                    callback?.invoke(true)
                    callbacks?.onFinished(true)
                    // Banner ad is ready to be displayed
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    ad.networkName?.logMessage("banner networkName")
                    AdTracker.track(BannerAdEvent(pageName, bannerExtraTrackingInfo.trackingInfo()))
                    callbacks?.onCancelled()
                }

                override fun onAdClicked(ad: MaxAd) {
                    callbacks?.onStart()
                    adCallback
                }

                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    adsState.value?.setBannerState(TypeLoadAds.LOAD_FAIL)
                    adsState.postValue(adsState.value)
                    callback?.invoke(false)
                    AdTracker.track(
                        AdErrorEvent(
                            TypeAdsSupplier.MAX,
                            TypeAds.BANNER,
                            error.message.toString(),
                            unitId
                        )
                    )
                    // Removing the failed view makes the next call build a new one instead of
                    // reusing it.
                    if (adContainer.childCount > 0) {
                        adContainer.removeViewAt(0)
                    }
                    callbacks?.onFinished(false)
                    // Banner ad failed to load; see error for details
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    callback?.invoke(false)
                }

                override fun onAdHidden(ad: MaxAd) {
                }
            })
            // The extra pair is stored under the string form of its first value before loadAd, so
            // the request carries it.
            if (extraData != null && maxAdView != null) {
                maxAdView.setLocalExtraParameter(extraData.first.toString(), extraData.second)
            }
            maxAdView?.loadAd()
            maxAdView?.setRevenueListener { ad ->
                AdTracker.trackRevenue(ad = ad, networkName = ad.networkName.orEmpty(), mediation = "max", adFormat = "banner")
            }
        } else {
            // With ads off any earlier banner is removed from the container.
            if (adContainer.childCount > 0) {
                adContainer.removeAllViews()
            }
        }
    }

    /**
     * Loads a rewarded ad and shows it as soon as it loads. onRewardEarned gets true with the
     * reward from onUserRewarded; it gets false with a null reward on the early exits and on later
     * failures. retry counts the load attempts left.
     */
    fun showRewardedAd(
        activity: Activity,
        onRewardEarned: (MaxReward?, Boolean) -> Unit,
        onAdsDismiss: (() -> Unit)? = null,
        callback: ((Boolean) -> Unit)? = null,
        retry: Int = 2,
        extraData: Pair<Any, Any>? = null
    ) {
        if (!ensureNetworkOrReload(context)) {
            callback?.invoke(false)
            return
        }
        if (rewardAdsId.isNullOrEmpty()) {
            callback?.invoke(false)
            onRewardEarned(null, false)
            return
        }
        // A held rewarded ad means a load or show is under way, so no second one starts; callback
        // gets true and onRewardEarned false.
        if (rewardedAd != null) {
            callback?.invoke(true)
            onRewardEarned(null, false)
            return
        }
        if (retry <= 0) {
            callback?.invoke(false)
            onRewardEarned(null, false)
            return
        }
        adsState.value?.setRewardState(TypeLoadAds.LOADING)
        adsState.postValue(adsState.value)
        rewardedAd = MaxRewardedAd.getInstance(rewardAdsId, activity)
        rewardedAd?.setListener(object : MaxRewardedAdListener {
            // Clearing rewardedAd on display lets the next showRewardedAd call start a new load
            // while this ad is still on screen.
            override fun onAdDisplayed(ad: MaxAd) {
                rewardedAdShowing = true
                rewardedAd = null
            }

            override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                onRewardEarned(reward, true)
            }

            override fun onAdLoaded(ad: MaxAd) {
                adsState.value?.setRewardState(TypeLoadAds.LOAD_SUCCESS)
                adsState.postValue(adsState.value)
                callback?.invoke(true)
                // The ad is shown straight from the load callback; there is no separate show step.
                rewardedAd?.showAd()
            }

            override fun onAdHidden(ad: MaxAd) {
                rewardedAdShowing = false
                rewardedAd = null
                onAdsDismiss?.invoke()
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                adsState.value?.setRewardState(TypeLoadAds.LOAD_FAIL)
                adsState.postValue(adsState.value)
                callback?.invoke(false)
                rewardedAd = null
                // Retries call back in with retry - 1 and without extraData. With the default 2, a
                // first failure stays silent and tries again with 1; a second failure reports no
                // reward and calls in with 0, which stops at the retry guard above.
                if (retry < 2) {
                    onRewardEarned(null, false)
                }
                this@AdsMaxManager.showRewardedAd(activity, onRewardEarned, onAdsDismiss, callback, retry - 1)
                AdTracker.track(
                    AdErrorEvent(
                        typeAds = TypeAds.REWARD,
                        errorMessage = error.message.toString(),
                        adUnitId = rewardAdsId.toString()
                    )
                )
            }

            // A display failure retries the same way as a load failure, with one attempt fewer.
            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                rewardedAd = null
                if (retry < 2) {
                    onRewardEarned(null, false)
                }
                this@AdsMaxManager.showRewardedAd(activity, onRewardEarned, onAdsDismiss, callback, retry - 1)
            }

            override fun onAdClicked(ad: MaxAd) {}
        })
        if (extraData != null) {
            rewardedAd?.setLocalExtraParameter(extraData.first.toString(), extraData.second)
        }
        rewardedAd?.loadAd()
        rewardedAd?.setRevenueListener { ad ->
            AdTracker.trackRevenue(ad = ad, networkName = ad.networkName.orEmpty(), mediation = "max", adFormat = "rewarded")
        }
    }

    /**
     * Calls onSuccess once ads may be requested and onFailure otherwise. The isShowAds and
     * isTesting arguments shadow the fields of the same names.
     */
    fun requestConsent(
        activity: Activity,
        needCheck: Boolean,
        isShowAds: Boolean,
        isTesting: Boolean,
        hashTestDeviceId: String,
        retry: Int,
        onFailure: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // No consent work is done when checking is off or ads are off; the caller proceeds as if
        // consent were given.
        if (!needCheck || !isShowAds) {
            onSuccess()
            return
        }

        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)

        // Consent already stored lets ads run without a consent info request.
        if (consentInformation.canRequestAds()) {
            onSuccess()
            return
        }

        // Users are not tagged as under the age of consent.
        val tagUnder18 = false

        val params =
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(tagUnder18)
        // In testing mode the consent flow treats the device with the given hashed id as located
        // in the EEA, so the form can be tested anywhere.
        if (isTesting) {
            val debugSettings =
                ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId(hashTestDeviceId)
                    .build()
            params.setConsentDebugSettings(debugSettings)
        }

        consentInformation.requestConsentInfoUpdate(
            activity,
            params.build(),
            {
                if (consentInformation.canRequestAds()) {
                    onSuccess()
                } else {
                    // The form appears only if the consent library decides one is needed; a close
                    // without error counts as success even when requests are still not allowed.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity
                    ) { consentError: FormError? ->
                        if (consentInformation.canRequestAds() ||
                            consentError == null
                        ) {
                            onSuccess()
                        } else {
                            onFailure()
                        }
                    }
                }
            },
            { consentError: FormError? ->
                // Consent info update failed; retry while attempts remain
                if (retry > 0) {
                    // A failed info update retries with retry - 1, forcing needCheck and isShowAds
                    // to true; retry 2 gives up to three attempts before onFailure.
                    requestConsent(
                        activity,
                        true,
                        true,
                        isTesting,
                        hashTestDeviceId,
                        retry - 1,
                        onFailure,
                        onSuccess
                    )
                } else {
                    onFailure()
                }
            }
        )
    }

    /**
     * Shows an interstitial ad when the event threshold, the trigger time or showNow allows it. If the ad is
     * not ready it is loaded, and failed loads are retried after an exponential backoff delay.
     *
     * @param showNow If true, the ad is requested regardless of the event threshold and trigger time.
     * @param adEventListener A listener for ad events.
     */
    fun showInterstitialAd(
        activity: Activity,
        eventType: String,
        showNow: Boolean = false,
        adEventListener: AdEventListener? = null,
        impressionExtraTrackingInfo: Map<String, String> = mapOf(),
        retry: Int = maxRetry,
        checkRewardShowing: Boolean = false,
        callback: ((Boolean) -> Unit)? = null,
        extraData: Pair<Any, Any>? = null
    ): Boolean {
        // Returns true when an ad was shown or a load was started so it can be shown, false when
        // nothing was requested. retry caps consecutive load failures in this call's listener
        // before reloads stop.
        if (!ensureNetworkOrReload(context)) {
            callback?.invoke(false)
            return false
        }
        if (!isShowAds) {
            callback?.invoke(false)
            interstitialCallback = null
            return false
        }
        if (interstitialUnitId.isEmpty()) {
            callback?.invoke(false)
            return false
        }
        // One interstitial object is kept and reused across calls.
        if (this.interstitialAd == null) {
            interstitialAd = MaxInterstitialAd(interstitialUnitId, activity)
        }
        // The count is null unless the thresholds hold an entry for this event type, and then the
        // threshold path is always false.
        val currentVal = interstitialCounts[eventType]
        // Non-positive thresholds are treated as absent.
        val threshold = adsInterstitialAdThreshold[eventType]?.takeIf { it > 0 }
        val shouldThresholdReached =
            if (currentVal != null && threshold != null) {
                val nextVal = currentVal + 1
                val remainder = nextVal % threshold
                // Counts run modulo the threshold. Example with threshold 3: calls move the count
                // from 0 to 1 and 1 to 2, returning false; the third gives nextVal 3 and remainder
                // 0. With the interstitial state LOAD_SUCCESS the count resets to 0 and true is
                // returned; otherwise the count stays 2 and true is returned, so each later call
                // stays due until a load succeeds.
                if (remainder !in 1 until threshold &&
                    (remainder != 0 || adsState.value?.interstitialState() != TypeLoadAds.LOAD_SUCCESS)
                ) {
                    // Threshold reached while the ad is not loaded yet: keep the count and request the ad
                    true
                } else {
                    interstitialCounts[eventType] = remainder
                    // Stored counts are remainders below the threshold, so nextVal equals the
                    // threshold only when the remainder is 0.
                    adsInterstitialAdThreshold[eventType] == nextVal
                }
            } else {
                false
            }
        // Check event trigger and frequency caps
        val shouldTriggered =
            eventType.shouldShowInterstitial(interstitialTriggerTime, lastInterstitialTime)
        "MaxInterstitialAd Ads, ${shouldThresholdReached},  ${eventType}: ${
            interstitialCounts.get(
                eventType
            )
        }/${adsInterstitialAdThreshold.get(eventType)}".logDebug()
        // When nothing makes the ad due, a not-ready ad is still loaded so a later due call can
        // show it at once, and false is returned.
        if (!shouldThresholdReached && !showNow && !shouldTriggered) {
            if (interstitialAd != null && !interstitialAd!!.isReady) {
                interstitialAd?.loadAd()
            }
            return false
        }

        adsState.value?.setInterstitialState(TypeLoadAds.LOADING)
        adsState.postValue(adsState.value)
        // The listener captures this call's eventType, callbacks, retry limit and shouldTriggered;
        // a later due call replaces it, so events from an earlier load report to the latest
        // caller.
        interstitialAd?.setListener(object : MaxAdListener {
            override fun onAdLoaded(ad: MaxAd) {
                adsState.value?.setInterstitialState(TypeLoadAds.LOAD_SUCCESS)
                adsState.postValue(adsState.value)
                // callback gets true on every successful load while this listener is set,
                // including the reload after a hide.
                callback?.invoke(true)
                "On MaxInterstitialAd Loaded, preLoad: $preLoad".logDebug()
                interstitialRetryCount = 0
                // With checkRewardShowing, a load finishing while a rewarded ad is on screen is
                // kept ready but not shown.
                if (checkRewardShowing && rewardedAdShowing) return
                if (!preLoad) {
                    interstitialAd?.showAd()
                }
            }

            override fun onAdDisplayed(ad: MaxAd) {
                "On MaxInterstitialAd showed".logDebug()
                AdTracker.track(AnalyticsEvent(eventType, impressionExtraTrackingInfo))
                adEventListener?.onShowed()
                ad.networkName?.logMessage("networkName")
            }

            override fun onAdHidden(ad: MaxAd) {
                // Only the trigger-time path records the show time; threshold and showNow shows
                // leave the reference time unchanged.
                if (shouldTriggered) {
                    markInterstitialShown()
                }
                "On MaxInterstitialAd is hidden, pre-load the next ad".logDebug()
                preLoad = true
                interstitialAd?.loadAd()
                adEventListener?.onClosed()
            }

            override fun onAdClicked(ad: MaxAd) {
                adCallback
                // Ad click occurred
            }

            override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                adsState.value?.setInterstitialState(TypeLoadAds.LOAD_FAIL)
                adsState.postValue(adsState.value)
                callback?.invoke(false)
                val errorMessage = error.message ?: "error"
                AdTracker.track(
                    AdErrorEvent(
                        TypeAdsSupplier.MAX, TypeAds.INTER,
                        errorMessage,
                        interstitialUnitId
                    )
                )
                // Interstitial failed to load; see error for details
                if (interstitialRetryCount == 0) {
                    // Only the first failure of a run records its message; later failures do not
                    // overwrite this key.
                    setCrashlyticsKey("MaxInterstitialAd_failed_to_load", "mess = ${error.message}")
                }

                // The delay doubles per failure and caps at 64 seconds: failures 1, 2 and 3 wait
                // 2, 4 and 8 seconds, and failure 6 onward waits 64. Example with retry 3:
                // failures 1 and 2 schedule reloads, failure 3 stops.
                interstitialRetryCount++
                val delayMillis = TimeUnit.SECONDS.toMillis(
                    2.0.pow(min(6, interstitialRetryCount).toDouble()).toLong()
                )

                if (interstitialRetryCount >= retry) {
                    setCrashlyticsKey("MaxInterstitialAd_failed_after", "MaxInterstitialAd failed after $retry times to reload, ${error.message}")
                    return
                }

                // The reload runs on GlobalScope so the delay outlives the caller; it loads
                // whatever interstitialAd holds when the delay ends.
                GlobalScope.launch {
                    delay(delayMillis)
                    interstitialAd?.loadAd()
                }
            }

            override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                // Interstitial failed to display; see error for details
                setCrashlyticsKey("MaxInterstitialAd_failed_to_display", error.message.toString())
                // If preLoad is still false, onAdLoaded shows the reloaded ad.
                interstitialAd?.loadAd()
            }
        })

        interstitialAd?.setRevenueListener { ad ->
            AdTracker.trackRevenue(ad = ad, networkName = ad.networkName.orEmpty(), mediation = "max", adFormat = "interstitial")
        }

        if (extraData != null) {
            interstitialAd?.setLocalExtraParameter(extraData.first.toString(), extraData.second)
        }

        // A ready ad is shown right away and preLoad is cleared, so later loads through this
        // listener show themselves again.
        if (interstitialAd?.isReady == true) {
            if (checkRewardShowing && rewardedAdShowing) return false
            "On MaxInterstitialAd isReady and show".logDebug()
            preLoad = false
            interstitialAd?.showAd()
            return true

        } else {
            // Otherwise the load starts and onAdLoaded shows it unless preLoad is true; true is
            // returned before the outcome is known.
            interstitialAd?.loadAd()
            return true
        }
    }

    /**
     * Calls init() to start loading ads once consent allows requesting them.
     *
     */
    override fun startAds() {
        // init runs only when stored consent allows requests; otherwise nothing starts until this
        // is called again.
        if (canRequestAds()) {
            init()
        }
    }

    /**
     * Shows a loaded app open ad under 4 hours old and returns true; the show and dismiss
     * callbacks are kept for the listener.
     */
    fun showOpenAppAd(
        onAdsShowingForOpenAds: ((Boolean) -> Unit)?,
        onAdsDismissForOpenAds: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean {
        if (!ensureNetworkOrReload(context)) {
            onAdsLoaded?.invoke(false)
            return false
        }

        if (openAdShowing || !isAppOpenAdAvailable()) {
            "Open app ads: Can not show ad.".logDebug()
            // A load starts when no usable app open ad exists. An ad already on screen just
            // returns false.
            if (!openAdShowing) {
                // onAdsLoaded gets false at once and is also passed to the new load, so it may
                // later be called again with true when that load succeeds.
                onAdsLoaded?.invoke(false)
                loadAppOpenAd(callback = onAdsLoaded)
            }
            return false
        }

        openAdDismissCallback = onAdsDismissForOpenAds
        openAdShowCallback = onAdsShowingForOpenAds
        "Open app ads: Will show ad.".logDebug()
        appOpenAd?.showAd()
        return true
    }

    /**
     * Gates init through startAds and every app open load.
     */
    override fun canRequestAds(): Boolean {
        val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)
        return consentInformation.canRequestAds()
    }

    /**
     * Retries on form errors with one attempt fewer; onFailure runs only after an error with no
     * attempts left, and success calls nothing. Example: retry 1 allows two attempts.
     */
    fun showPrivacyOptionsForm(activity: Activity, retry: Int, onFailure: (() -> Unit)?) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError: FormError? ->
            if (formError != null && retry > 0) showPrivacyOptionsForm(activity, retry - 1, onFailure)
            else if (formError != null) {
                onFailure?.invoke()
            }
        }
    }

    /**
     * Restarts every counter at 0; event types missing from the new map lose their counter, so the
     * threshold path is false for them.
     */
    fun setInterstitialThresholds(map: Map<String, Int>) {
        this.adsInterstitialAdThreshold = map
        interstitialCounts.clear()
        adsInterstitialAdThreshold.keys.forEach { eventType ->
            interstitialCounts[eventType] = 0
        }
    }

    /**
     * Sets the reference time used by shouldShowInterstitial; the interstitial hide handler also
     * calls it on the trigger-time path.
     */
    fun markInterstitialShown() {
        lastInterstitialTime = System.currentTimeMillis()
    }

    /**
     * 4 hours is 14,400,000 ms, so a load 14,399,999 ms ago still counts and one exactly
     * 14,400,000 ms ago does not.
     */
    private fun isWithinHours(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - lastOpenAdLoadTime
        val numMilliSecondsPerHour: Long = 3600000
        return (dateDifference < (numMilliSecondsPerHour * numHours))
    }

}
