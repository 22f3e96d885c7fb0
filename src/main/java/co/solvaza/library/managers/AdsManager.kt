/*
 * Loads, caches, retries and shows Google Mobile Ads interstitial, app-open, rewarded,
 * rewarded-interstitial and banner ads behind one manager object. Startup runs through init or
 * initAds into initPrivate, which starts the SDK and then, on the main thread, marks the shared
 * AdsLoadState as initialized before calling the per-format load methods. Each load method checks
 * the network, the ads switch, consent and the unit id, then records LOADING in the shared
 * LiveData. On failure it retries through taskExecutionRetryPolicy with a doubling delay until
 * maxRetries is reached. Show methods read the cached ad objects, attach full-screen callbacks,
 * and when nothing is cached they may restart a load cycle that ended in LOAD_FAIL. Consent is
 * gathered through the User Messaging Platform in requestConsent, and every load method refuses
 * while canRequestAds is false.
 */
package co.solvaza.library.managers

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.core.app.NotificationCompat
import androidx.core.view.get
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import co.solvaza.library.extension.ensureNetworkOrReload
import co.solvaza.library.extension.formatDate
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.logMessage
import co.solvaza.library.extension.runOnMainThread
import co.solvaza.library.extension.setCrashlyticsKey
import co.solvaza.library.extension.shouldShowInterstitial
import co.solvaza.library.objects.TypeAds
import co.solvaza.library.objects.TypeLoadAds
import co.solvaza.library.security.NotificationReceiver
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Date
import java.util.Random
import java.util.Stack
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AdCallback
import unnamed.AdEventListener
import unnamed.AdLoadFailEvent
import unnamed.AdsLoadState
import unnamed.BannerExtraTrackingInfo
import unnamed.BannerImpressionEvent
import unnamed.CompletionCallbacks
import unnamed.IAdsManager
import unnamed.InstallReferrer
import unnamed.ReferrerConfig
import unnamed.adNetworkClassName

/**
 * The constructor arguments are copied into mutable fields below. setShowAds, setTesting and
 * updateInterstitialThresholds change those fields later, and the changes reach only loads and
 * shows that start afterwards.
 */
open class AdsManager(
    context: Context,
    adsInterstitialAdThreshold: Map<String, Int>,
    isShowAds: Boolean,
    isTesting: Boolean,
    interstitialUnitId: String,
    bannerId: String?,
    rewardAdsId: String?,
    openAppAdsId: String?,
    isSingleInterAdMode: Boolean,
    nativeAdsId: String?,
    rewardedInterstitialId: String?,
    bannerIdHashMap: HashMap<String, String>,
    interstitialTriggerTime: Pair<Long, List<String>>?,
    maxRetry: Int,
    countReturnLoadFail: Int,
    baseDelayMillis: Int,
    continueWhenCountIsMaxRetry: Boolean,
    isShowToastWhenInit: Boolean
) : IAdsManager {
    /**
     * Used for every ad load, for the consent lookup in canRequestAds, and for debug
     * notifications, so it must outlive any single activity.
     */
    private var appContext: Context = context

    /**
     * Maps an event type to how many showInterstitialAd calls make one interstitial due. Entries
     * with a value of zero or less are ignored. updateInterstitialThresholds replaces this map and
     * resets the counters at the same time.
     */
    private var interstitialThresholds: Map<String, Int> = adsInterstitialAdThreshold
    /**
     * Master switch read by every load and show method. initPrivate drops all cached ads when this
     * is false.
     */
    private var showAds: Boolean = isShowAds
    /**
     * When true, each load uses a fixed test unit id. Interstitial, open-app and banner loads
     * choose that id per call. The rewarded and rewarded-interstitial loads write it into their id
     * fields, so it stays after setTesting(false).
     */
    private var isTesting: Boolean = isTesting
    private var interstitialUnitId: String = interstitialUnitId
    private var bannerId: String? = bannerId

    private var rewardAdsId: String? = rewardAdsId
    private var openAppAdsId: String? = openAppAdsId

    private var singleInterAdMode: Boolean = isSingleInterAdMode
    private var nativeAdsId: String? = nativeAdsId
    private var rewardedInterstitialId: String? = rewardedInterstitialId
    /**
     * Maps a trimmed banner key to a unit id. It is consulted only when showBannerAds gets a key
     * and the map is not empty.
     */
    private var bannerIdHashMap: HashMap<String, String> = bannerIdHashMap
    /**
     * Handed to the shouldShowInterstitial extension together with lastInterstitialTime. That
     * result can let an interstitial show even when the per-event counter says it is not due.
     */
    private var interstitialTriggerTime: Pair<Long, List<String>>? = interstitialTriggerTime
    /**
     * Retry-counter value at which a failed full-screen load is marked LOAD_FAIL and its counter
     * is reset to 1. The same value is the default limit for banner retries.
     */
    private var maxRetries: Int = maxRetry
    /**
     * When a format's retry counter is above this value, its load method invokes the callback with
     * false and sets that format to LOAD_FAIL.
     */
    private var countReturnLoadFail: Int = countReturnLoadFail
    /**
     * Base of the exponential backoff: each wait is 2^counter times this value. With 500 ms,
     * counter 1 waits 1000 ms, counter 2 waits 2000 ms and counter 3 waits 4000 ms.
     */
    private var baseDelayMillis: Int = baseDelayMillis
    /**
     * When true, a load that reaches maxRetries starts a new backoff cycle from counter 1. When
     * false, loading stops there, and only a show call made while the state is LOAD_FAIL and the
     * counter is 1 starts it again.
     */
    private var continueWhenMaxRetry: Boolean = continueWhenCountIsMaxRetry
    /**
     * Turns on the debug notifications posted throughout the load and show paths.
     */
    private var showToastWhenInit: Boolean = isShowToastWhenInit
    /**
     * Per-event-type count of showInterstitialAd calls. Only event types that already have an
     * entry are counted, which is why updateInterstitialThresholds seeds every key with 0.
     */
    private val interstitialAdCounter = mutableMapOf<String, Int>()
    /**
     * Wall-clock time written by recordInterstitialTime and read by the shouldShowInterstitial
     * time rule.
     */
    private var lastInterstitialTime = 0L
    /**
     * Time the cached app-open ad finished loading. isOpenAdFresh measures the ad's age from this
     * moment, not from when it was shown.
     */
    private var lastOpenAdTime = 0L
    /**
     * Banner loaded without a container. setupBannerAdsRefresh moves it into the container on top
     * of bannerContainerStack.
     */
    private var bannerAdView: AdView? = null
    private var bannerAdCallback: CompletionCallbacks? = null
    /**
     * Optional per-format source of mediation adapter classes and extras bundles. Its entries are
     * added to interstitial, rewarded and banner requests. App-open and rewarded-interstitial
     * requests never use it.
     */
    private var adsExtrasProvider: ((TypeAds) -> ArrayList<Pair<Class<out MediationExtrasReceiver>, Bundle>>)? =
        null

    /**
     * When set, getAdaptiveAdSize returns it directly instead of measuring the container.
     */
    private var adaptiveAdSize: AdSize? = null

    /**
     * The four fields below are the cached, ready-to-show ads. Each load method returns true at
     * once while its field is non-null, and the field is cleared after a failed load or after the
     * ad is dismissed, so a new load can start.
     */
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private var appOpenAd: AppOpenAd? = null

    /**
     * The LoggingAdListener built for the interstitial currently being shown. Helper callbacks
     * read it back through interstitialAdListener.
     */
    private var interstitialCallback: AdEventListener? = null

    /**
     * One shared state object covering all formats, plus the initialized flag. The code mutates
     * the held object in place and re-posts that same instance, so observers always read the
     * latest per-format state. setValue notifies observers synchronously and must run on the main
     * thread; postValue delivers the update on a later main-thread turn.
     */
    private val adsLoadState: MutableLiveData<AdsLoadState> = MutableLiveData(AdsLoadState())

    /**
     * The retry counters start at 1. taskExecutionRetryPolicy increments one before each retry,
     * and it is reset to 1 on a successful load or when maxRetries is reached. AtomicInteger lets
     * the SDK callbacks and the retry coroutines share the counters.
     */
    private var interstitialRetryCount: AtomicInteger = AtomicInteger(1)
    private var openAppRetryCount: AtomicInteger = AtomicInteger(1)
    private var bannerRetryCount: AtomicInteger = AtomicInteger(1)
    private var rewardRetryCount: AtomicInteger = AtomicInteger(1)
    private var rewardedInterRetryCount: AtomicInteger = AtomicInteger(1)

    /**
     * Set by init and read only when initPrivate's coroutine runs, to decide which formats to
     * preload.
     */
    private var initInterAds: Boolean = true
    private var initOpenAds: Boolean = true
    private var initRewardAds: Boolean = true

    fun setAdCallback(callback: AdCallback?) {
    }

    fun getAdCallback(): AdCallback? = null

    /**
     * Converts the container width from pixels to dp and asks the SDK for an anchored adaptive
     * size. A container that has not been laid out yet reports width 0, so the screen width is
     * used instead. Example: 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdaptiveAdSize(adContainer: ViewGroup): AdSize {
        val tmpSize = adaptiveAdSize

        if (tmpSize != null) {
            return tmpSize
        }
        // The system display metrics are used here, not the activity's, so the screen width is the
        // full physical width.
        val displayMetrics = Resources.getSystem().displayMetrics
        val density = displayMetrics.density
        var adWidthPixels: Float = adContainer.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = displayMetrics.widthPixels.toFloat()
        }

        val adWidth: Int = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(appContext, adWidth)
    }

    /**
     * Returns the container's first child when it is an AdView. It returns null when the container
     * has no children, because the get operator then throws IndexOutOfBoundsException, and also
     * when the first child is another kind of view.
     */
    private fun findBannerView(adContainer: ViewGroup): View? {
        try {
            return adContainer[0] as AdView
        } catch (ex: Exception) {
        }

        return null
    }
    // Init section
    override fun initAds() {
        // Runs the startup without the consent check and referrer lookup that init does. It uses
        // whatever initInterAds, initOpenAds and initRewardAds flags were last set.
        this.initPrivate(null)
    }

    // Interstitial section
    internal fun initInterstitialAds(callback: ((Boolean) -> Unit)? = null) {
        // The guards run in a fixed order: network, ads switch and consent, unit id, cached ad
        // (reports true), SDK initialized. The callback learns the result at the first guard that
        // stops the load.
        if (!ensureNetworkOrReload(appContext)) {
            callback?.invoke(false)
            return
        }
        if (!showAds || !canRequestAds()) {
            callback?.invoke(false)

            return
        }
        if (interstitialUnitId.isEmpty()) {
            callback?.invoke(false)

            return
        }
        if (interstitialAd != null) {
            callback?.invoke(true)
            return
        }

        if (adsLoadState.value?.initialized()?.get() != true) {
            callback?.invoke(false)
            return
        }

        // A call made while a load is in flight returns without invoking its own callback. Only
        // the callback given to the in-flight request hears the result.
        if (adsLoadState.value?.interstitialState() == TypeLoadAds.LOADING) {
            return
        }

        // LOADING is recorded before the request is sent, so overlapping calls stop at the check
        // above instead of issuing a second request.
        adsLoadState.value?.setInterstitialState(TypeLoadAds.LOADING)
        adsLoadState.postValue(adsLoadState.value)

        if (interstitialRetryCount.get() > countReturnLoadFail) {
            callback?.invoke(false)
            adsLoadState.value?.setInterstitialState(TypeLoadAds.LOAD_FAIL)
            adsLoadState.postValue(adsLoadState.value)
        }

        if (this.showToastWhenInit) {
            showDebugNotification(appContext, "Init InterstitialAds retry=${interstitialRetryCount.get()}")
        }

        "Init interstitial ads, retry=${interstitialRetryCount.get()}".logMessage()

        try {
            // Load an ad with extra.
            val builder = AdRequest.Builder()
            // Each pair adds one mediation adapter's extras bundle to this request.
            adsExtrasProvider?.invoke(TypeAds.INTER)?.forEach {
                builder.addNetworkExtrasBundle(it.first, it.second)
            }
            // The test unit id is chosen per call, so interstitialUnitId itself is never changed.
            InterstitialAd.load(appContext,
                if (this.isTesting) "ca-app-pub-3940256099942544/1033173712" else interstitialUnitId, // Interstitial ad unit ID
                builder.build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        super.onAdLoaded(ad)
                        if (showToastWhenInit) {
                            showDebugNotification(appContext, "Init InterstitialAds Success retry=${interstitialRetryCount.get()}")
                        }
                        "On InterstitialAds Loaded".logMessage()
                        // Resetting to 1 here means the next failure starts the backoff again from
                        // its shortest delay.
                        interstitialRetryCount.set(1)
                        // The ad is stored first because the listeners below are attached through
                        // the interstitialAd field.
                        setInterstitialAd(ad)

                        // Revenue is reported with the adapter class from the response info. It
                        // falls back to an empty string when the field was cleared or no response
                        // info is available.
                        interstitialAd?.onPaidEventListener =
                            OnPaidEventListener {
                            LayoutProvider.trackAdRevenue(
                                it,
                                adapterClassName = interstitialAd?.responseInfo?.adNetworkClassName ?: "",
                                mediator = "admob",
                                adFormat = "interstitial",
                            )
                        }

                        // The helper receives this manager and the load callback, or an empty
                        // lambda when the load callback is null.
                        interstitialAd?.fullScreenContentCallback = InterstitialAdCallback(
                            this@AdsManager,
                            callback ?: {}
                        )
                        // LOAD_SUCCESS is the state that showInterstitialWhenLoaded's observers
                        // wait for before they show the ad.
                        adsLoadState.value?.setInterstitialState(TypeLoadAds.LOAD_SUCCESS)
                        adsLoadState.postValue(adsLoadState.value)
                        callback?.invoke(true)
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        super.onAdFailedToLoad(error)
                        LayoutProvider.trackEvent(
                            AdLoadFailEvent(
                                adFormat = TypeAds.INTER,
                                referenceId = interstitialUnitId,
                                message = error.message,
                            )
                        )
                        if (showToastWhenInit) {
                            // The figure is the wait before the next attempt: 2^retry times
                            // baseDelayMillis. With retry 2 and a 500 ms base, it shows 2000.
                            showDebugNotification(appContext, "Init InterstitialAds Fail retry=${interstitialRetryCount.get()} - ${(Math.pow(2.0, interstitialRetryCount.get().toDouble()).toFloat() * baseDelayMillis).toLong()}s")
                        }
                        "On InterstitialAds Failed to load".logMessage()
                        setCrashlyticsKey("InterstitialAds_failed_to_load", "mess = ${error.message} -domain = ${error.domain} - code = ${error.code} - responseInfo = ${error.responseInfo?.toString()} - cause = ${error.cause?.toString()}- error = $error - adsId = $interstitialUnitId")

                        // Clears any older ad, so the show methods treat the format as not ready.
                        setInterstitialAd(null)

                        // LOAD_FAIL_RETRY is posted first. Waiting observers ignore it and keep
                        // waiting until a LOAD_FAIL or LOAD_SUCCESS arrives.
                        adsLoadState.value?.setInterstitialState(TypeLoadAds.LOAD_FAIL_RETRY)
                        adsLoadState.postValue(adsLoadState.value)

                        // With maxRetries 3: the first failure (counter 1) retries after 2·base
                        // and the counter becomes 2; the second retries after 4·base and the
                        // counter becomes 3; the third hits this branch, posts LOAD_FAIL and
                        // resets the counter to 1. It stops there unless continueWhenMaxRetry is
                        // set.
                        if (interstitialRetryCount.get() >= maxRetries) {
                            adsLoadState.value?.setInterstitialState(TypeLoadAds.LOAD_FAIL)
                            adsLoadState.postValue(adsLoadState.value)
                            callback?.invoke(false)
                            interstitialRetryCount.set(1)
                            if (!continueWhenMaxRetry) {
                                if (showToastWhenInit) {
                                    showDebugNotification(appContext, "Init InterstitialAds Done by Fail")
                                }
                                return
                            }
                        }


                        // The retry calls this same method again. The state is now LOAD_FAIL_RETRY
                        // rather than LOADING, so the in-flight guard lets it through.
                        taskExecutionRetryPolicy(interstitialRetryCount) {
                            initInterstitialAds(callback)
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // An exception from building or sending the request is caught here and not rethrown,
            // and the callback is not invoked on this path.
            e.fillInStackTrace()
        }
    }

    /**
     * Returns true only when show was actually called. Refusals report false through onAdsLoaded,
     * but a loaded ad that is not yet due returns false without invoking it.
     */
    fun showInterstitialAd(
        activity: Activity,
        eventType: String,
        showNow: Boolean,
        interstitialAdCallback: AdEventListener?,
        impressionExtraTrackingInfo: Map<String, String>,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean {
        var adCanShow = false
        try {
            // The SDK's own AdActivity is refused, so a full-screen ad is never launched on top of
            // another one.
            if (activity is AdActivity) {
                onAdsLoaded?.invoke(false)

                return false
            }
        } catch (expt: Throwable) {
            expt.fillInStackTrace()
        }

        if (!showAds) {
            onAdsLoaded?.invoke(false)
            return false
        }

        if (interstitialUnitId.isEmpty()) {
            onAdsLoaded?.invoke(false)
            return false
        }
        val currentCount: Int? = interstitialAdCounter[eventType]
        // Event types with no counter entry, or with a threshold of zero or less, skip the
        // counting, and adCanShow stays false for them.
        val threshold: Int? = interstitialThresholds[eventType]?.takeIf { it > 0 }

        if (currentCount != null && threshold != null) {
            val newCount : Int = currentCount + 1
            val remainCalculated : Int = newCount % threshold
            // With threshold 3 and a loaded ad, counts go 0→1→2, then newCount 3 leaves remainder
            // 0: the counter resets to 0 and adCanShow is true. With no ad loaded at remainder 0,
            // the counter stays at 2, so the next call again reaches 3 once an ad is ready.
            if (remainCalculated in 1..<threshold || (remainCalculated == 0 && interstitialAd != null)) {
                interstitialAdCounter[eventType] = remainCalculated
                adCanShow = newCount == interstitialThresholds[eventType]
            } else {
                adCanShow = true
            }

        }

        // The time rule is worked out before the null check, so it can allow a show on its own
        // even when the counter does not.
        val timeEnough = eventType.shouldShowInterstitial(this.interstitialTriggerTime, lastInterstitialTime)
        if (showToastWhenInit) {
            showDebugNotification(appContext, "show Interstitial Ads")
        }

        "Interstitial Ads $eventType: ${interstitialAdCounter[eventType].toString()}/${interstitialThresholds[eventType].toString()}".logMessage()

        if (interstitialAd == null) {

            // A load is restarted only after a completed cycle ended in LOAD_FAIL and reset the
            // counter to 1, and only when continueWhenMaxRetry is off, because with it on the
            // retries continue by themselves.
            if (!continueWhenMaxRetry && adsLoadState.value?.interstitialState() == TypeLoadAds.LOAD_FAIL && interstitialRetryCount.get() == 1) {
                adsLoadState.value?.setInterstitialState(TypeLoadAds.START)
                initInterstitialAds(onAdsLoaded)
            }

            onAdsLoaded?.invoke(false)
            return false
        }

        // Any one of the counter, showNow or the time rule is enough to show the ad. The listener
        // is stored before show so the full-screen callbacks can read it through
        // interstitialAdListener.
        if (adCanShow || showNow || timeEnough) {
            interstitialCallback =
                LoggingAdListener(
                    timeEnough,
                    this,
                    interstitialAdCallback,
                    eventType,
                    impressionExtraTrackingInfo
                )
            interstitialAd?.show(activity)
            return true
        }

        return false

    }


    /**
     * Shows at once when an interstitial is cached. Otherwise it waits on the shared LiveData for
     * this activity's lifecycle: LOAD_SUCCESS shows the ad and LOAD_FAIL reports false, and in
     * both cases the observer removes itself.
     */
    fun showInterstitialWhenLoaded(
        activity: Activity,
        eventType: String,
        showNow: Boolean,
        interstitialAdCallback: AdEventListener?,
        impressionExtraTrackingInfo: Map<String, String>,
        onAdsLoaded: ((Boolean) -> Unit)?
    ) {
        // An uninitialized SDK is reported as false, but the method goes on and can still attach
        // an observer that reacts to a later state.
        val isInitDone = adsLoadState.value?.initialized()?.get() == true
        if (!isInitDone) {
            onAdsLoaded?.invoke(false)
        }
        if (showToastWhenInit) {
            showDebugNotification(appContext, "show Interstitial Waiting")
        }
        if (interstitialAd == null && !continueWhenMaxRetry) {
            if (
                adsLoadState.value?.interstitialState() == TypeLoadAds.LOAD_FAIL &&
                interstitialRetryCount.get() == 1
            ) {
                adsLoadState.value?.setInterstitialState(TypeLoadAds.START)
                initInterstitialAds(onAdsLoaded)
            }

        }
        // Observing needs a LifecycleOwner; any activity that is not a ComponentActivity is
        // refused with false.
        if (activity is ComponentActivity) {
            if (interstitialAd != null) {
                showInterstitialAd(activity, eventType, showNow, interstitialAdCallback, impressionExtraTrackingInfo, onAdsLoaded)
                return
            }

            // LiveData hands the current value to a new observer when it becomes active, so a
            // state that is already LOAD_FAIL reports false right away. LOADING and
            // LOAD_FAIL_RETRY leave the observer waiting.
            adsLoadState.observe(activity, object : Observer<AdsLoadState> {
                override fun onChanged(value: AdsLoadState) {
                    if (value.interstitialState() == TypeLoadAds.LOAD_SUCCESS) {
                        showInterstitialAd(activity, eventType, showNow, interstitialAdCallback, impressionExtraTrackingInfo, onAdsLoaded)
                        adsLoadState.removeObserver(this)
                    } else if (value.interstitialState() == TypeLoadAds.LOAD_FAIL) {
                        onAdsLoaded?.invoke(false)
                        adsLoadState.removeObserver(this)
                    }
                }
            })
        } else {
            onAdsLoaded?.invoke(false)
            return
        }
    }

    /**
     * Posts a silent, expandable debug notification whose tap sends a broadcast to
     * NotificationReceiver.
     */
    fun showDebugNotification(context: Context, content: String) {
        val intent = Intent(context, NotificationReceiver::class.java)
        // FLAG_IMMUTABLE is set from Android 12 on, where every PendingIntent must declare whether
        // it is mutable. FLAG_CANCEL_CURRENT replaces any earlier intent that shares request code
        // 0.
        val pendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT
            }
        )
        val builder = NotificationCompat.Builder(context, "notification")
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentIntent(pendingIntent)
            .setContentTitle("Test Ads")
            .setContentText(content)
            .setAutoCancel(true)
            .setSilent(true)
        builder.setStyle(
            NotificationCompat.BigTextStyle(builder).bigText(
                content
            )
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from Android 8. Creating the same channel id again just
        // keeps the existing channel, so calling this for every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "notification",
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        // Random ids from 0 to 999 keep most notifications side by side. Two notifications that
        // happen to get the same id replace one another.
        notificationManager.notify(Random().nextInt(1000), builder.build())
    }

    /**
     * True from the moment an app-open ad is showing until it is dismissed. While it is set,
     * showOpenAppAd refuses to start another ad.
     */
    private var openAdShowing = false
    /**
     * Reassigned by every initOpenAppAds call just before AppOpenAd.load, so it always belongs to
     * the latest request.
     */
    private lateinit var loadCallback: AppOpenAd.AppOpenAdLoadCallback

    /**
     * Returns true once show has been called; whether the ad actually appeared is reported later
     * through onShown.
     */
    fun showOpenAppAd(
        activity: Activity,
        onShown: ((Boolean) -> Unit)?,
        onDismissed: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean {
        try {
            if (activity is AdActivity) {
                onAdsLoaded?.invoke(false)
                return false
            }
        } catch (expt: Throwable) {
            expt.fillInStackTrace()
        }

        if (this.showToastWhenInit) {
            showDebugNotification(appContext, "show OpenAds")
        }


        // A refused show does some upkeep. A cached ad older than four hours is dropped and
        // reloaded. An ad that loaded 5 hours ago fails isOpenAdFresh(4), for example. A cycle
        // that ended in LOAD_FAIL is restarted when continueWhenMaxRetry is off.
        if (!showAds || openAdShowing || !isOpenAppAdAvailable()) {
            if (showAds && !openAdShowing && appOpenAd != null) {
                appOpenAd = null
                initOpenAppAds(onAdsLoaded)
            }
            if (!continueWhenMaxRetry && adsLoadState.value?.openAppState() == TypeLoadAds.LOAD_FAIL && openAppRetryCount.get() == 1) {
                adsLoadState.value?.setOpenAppState(TypeLoadAds.START)
                initOpenAppAds(onAdsLoaded)
            }
            onAdsLoaded?.invoke(false)

            return false
        }

        "Open app ads: Will show ad.".logMessage()

        // The callback is set for each show, so its closures capture this call's onShown,
        // onDismissed and onAdsLoaded.
        appOpenAd?.fullScreenContentCallback =
            object : FullScreenContentCallback() {
                // Clearing the cache and the showing flag before reloading lets the next app-open
                // ad load and show.
                override fun onAdDismissedFullScreenContent() {
                    "Open app ads: onAdDismissedFullScreenContent.".logMessage()
                    appOpenAd = null
                    openAdShowing = false
                    initOpenAppAds(onAdsLoaded)
                    onDismissed?.invoke()
                }

                // openAdShowing is left alone here because it is set only in
                // onAdShowedFullScreenContent, which did not run.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    "Open app ads: onAdFailedToShowFullScreenContent.".logMessage()

                    appOpenAd = null
                    initOpenAppAds(onAdsLoaded)
                    onAdsLoaded?.invoke(false)
                    onShown?.invoke(false)
                }

                override fun onAdShowedFullScreenContent() {
                    "Open app ads: onAdShowedFullScreenContent.".logMessage()
                    openAdShowing = true
                    onShown?.invoke(true)
                }
            }
        appOpenAd?.show(activity)
        return true
    }

    /**
     * Compares the ad's age in milliseconds with numHours × 3,600,000. For 4 hours the limit is
     * 14,400,000 ms, and an ad exactly that old already counts as stale.
     */
    private fun isOpenAdFresh(numHours: Long): Boolean {
        val dateDifference: Long = Date().time - lastOpenAdTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * Follows the same guard order and retry ladder as initInterstitialAds, but builds its request
     * with buildAdRequest, so no mediation extras are added.
     */
    internal fun initOpenAppAds(callback: ((Boolean) -> Unit)? = null) {
        if (!ensureNetworkOrReload(appContext)) {
            callback?.invoke(false)
            return
        }
        if (!showAds || !canRequestAds()) {
            callback?.invoke(false)

            return
        }

        if (openAppAdsId.isNullOrEmpty()) {
            callback?.invoke(false)
            return
        }

        if (appOpenAd != null) {
            callback?.invoke(true)
            return
        }
        if (adsLoadState.value?.initialized()?.get() != true) {
            callback?.invoke(false)
            return
        }

        if (adsLoadState.value?.openAppState() == TypeLoadAds.LOADING) {
            return
        }

        adsLoadState.value?.setOpenAppState(TypeLoadAds.LOADING)
        adsLoadState.postValue(adsLoadState.value)
        // setValue is used here and in onAdLoaded, while the other updates use postValue. This
        // state change reaches observers synchronously, on the calling thread, which must be the
        // main thread.
        if (openAppRetryCount.get() > countReturnLoadFail) {
            callback?.invoke(false)
            adsLoadState.value?.setOpenAppState(TypeLoadAds.LOAD_FAIL)
            adsLoadState.setValue(adsLoadState.value)
        }
        "Open app ads: initOpenAppAds".logMessage()

        if (this.showToastWhenInit) {
            showDebugNotification(appContext, "Init OpenAppAds retry=${openAppRetryCount.get()}")
        }
        // The test unit id is chosen per call here; the configured openAppAdsId is not changed.
        val openAppUnitId = if (isTesting) "ca-app-pub-3940256099942544/9257395921" else openAppAdsId

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                if (showToastWhenInit) {
                    showDebugNotification(appContext, "Init OpenAppAds Success retry=${openAppRetryCount.get()}")
                }
                "Open app ads: onAdLoaded".logMessage()
                openAppRetryCount.set(1)
                ad.onPaidEventListener =
                    OnPaidEventListener {
                        LayoutProvider.trackAdRevenue(
                            it,
                            adapterClassName = ad.responseInfo.adNetworkClassName,
                            mediator = "admob",
                            adFormat = "open",
                        )
                    }
                // Storing the load time here starts the four-hour freshness window at load time.
                appOpenAd = ad
                lastOpenAdTime = Date().time
                adsLoadState.value?.setOpenAppState(TypeLoadAds.LOAD_SUCCESS)
                adsLoadState.setValue(adsLoadState.value)
                callback?.invoke(true)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                appOpenAd = null
                LayoutProvider.trackEvent(
                    AdLoadFailEvent(
                        adFormat = TypeAds.OPEN,
                        referenceId = openAppAdsId.toString(),
                        message = loadAdError.message,
                    )
                )


                if (showToastWhenInit) {
                    showDebugNotification(appContext, "Init OpenAppAds Fail retry=${openAppRetryCount.get()} - ${(Math.pow(2.0, openAppRetryCount.get().toDouble()).toFloat() * baseDelayMillis).toLong()}s")
                }

                adsLoadState.value?.setOpenAppState(TypeLoadAds.LOAD_FAIL_RETRY)
                adsLoadState.postValue(adsLoadState.value)

                // The same ladder as the interstitial: LOAD_FAIL and a counter reset at
                // maxRetries, then either stop or start a new backoff cycle.
                if (openAppRetryCount.get() >= maxRetries) {
                    adsLoadState.value?.setOpenAppState(TypeLoadAds.LOAD_FAIL)
                    adsLoadState.postValue(adsLoadState.value)
                    callback?.invoke(false)
                    openAppRetryCount.set(1)
                    if (!continueWhenMaxRetry) {
                        if (showToastWhenInit) {
                            // This branch uses a short Toast where the other formats post a debug
                            // notification.
                            Toast.makeText(appContext, "Init OpenAppAds Done by Fail", Toast.LENGTH_SHORT).show()
                        }
                        return
                    }

                }

                taskExecutionRetryPolicy(openAppRetryCount) {
                    initOpenAppAds(callback)
                }


                "Open app ads: loadAdError = ${loadAdError.responseInfo}".logMessage()
            }
        }

        // openAppAdsId was checked non-empty above. The elvis is needed because the chosen id is
        // typed as nullable.
        AppOpenAd.load(appContext, openAppUnitId ?: return, buildAdRequest(), loadCallback)
    }

    /**
     * Posts a fresh AdsLoadState, which clears every format state and the initialized flag, before
     * anything else runs.
     */
    private fun initPrivate(callback: ((Boolean) -> Unit)?) {
        adsLoadState.postValue(AdsLoadState())
        if (!ensureNetworkOrReload(appContext)) {
            callback?.invoke(false)
            return
        }

        if (showAds) {
            try {
                // The SDK is initialized without a completion listener. The load methods below are
                // gated only by the initialized flag set in the coroutine.
                MobileAds.initialize(appContext)
                if (this.showToastWhenInit) {
                    showDebugNotification(appContext, "First INIT")
                }
            } catch (expt: Exception) {
                val ex = RuntimeException(expt.message)
                logError(ex)
            }

            // Everything in this block runs on the main thread after the current call returns.
            // Until initialized is set here, any load method called from outside reports false.
            CoroutineScope(Dispatchers.Main).launch {
                adsLoadState.value?.initialized()?.set(true)
                if (initInterAds) {
                    initInterstitialAds()
                }

                if (initRewardAds) {
                    initAdsRewards()
                }

                if (initOpenAds) {
                    initOpenAppAds()
                }
                callback?.invoke(true)

            }
        } else {
            // With ads off, every cached full-screen ad is dropped, so no show method can find
            // one.
            interstitialAd = null
            rewardedAd = null
            rewardedInterstitialAd = null
            appOpenAd = null

            callback?.invoke(false)
        }
    }

    // Waits an exponentially growing delay, bumps the retry counter and runs the block again
    private fun taskExecutionRetryPolicy(counter: AtomicInteger, block: () -> Unit) {
        // Each retry gets its own scope that is not tied to any lifecycle. The delay uses the
        // counter value before it is incremented: with a 1000 ms base and counter 2, it waits 4000
        // ms, sets the counter to 3, then runs the block.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            delay((Math.pow(2.0, counter.get().toDouble()).toFloat() * baseDelayMillis).toLong())
            counter.incrementAndGet()
            block()
        }
    }

    /**
     * The rewarded counterpart of initInterstitialAds, with the same guards, LOADING marker and
     * backoff ladder.
     */
    internal fun initAdsRewards(callback: ((Boolean) -> Unit)? = null) {
        if (!ensureNetworkOrReload(appContext)) {
            callback?.invoke(false)
            return
        }

        if (!showAds || !canRequestAds()) {
            callback?.invoke(false)

            return
        }

        if (this.rewardAdsId.isNullOrEmpty()) {
            callback?.invoke(false)
            return
        }

        if (rewardedAd != null) {
            callback?.invoke(true)
            return
        }
        if (adsLoadState.value?.initialized()?.get() != true) {
            callback?.invoke(false)
            return
        }
        // Overwrites the configured rewarded id with the test id, and the overwrite remains after
        // testing is turned off.
        if (isTesting) {
            this.rewardAdsId = "ca-app-pub-3940256099942544/5224354917"
        }

        if (adsLoadState.value?.rewardState() == TypeLoadAds.LOADING) {
            return
        }

        adsLoadState.value?.setRewardState(
            TypeLoadAds.LOADING
        )
        adsLoadState.postValue(adsLoadState.value)


        if (rewardRetryCount.get() > countReturnLoadFail) {
            callback?.invoke(false)
            adsLoadState.value?.setRewardState(TypeLoadAds.LOAD_FAIL)
            adsLoadState.postValue(adsLoadState.value)
        }
        if (showToastWhenInit) {
            showDebugNotification(appContext, "Init RewardAds retry=${rewardRetryCount.get()}")
        }
        try {
            val builder = AdRequest.Builder()
            adsExtrasProvider?.invoke(TypeAds.REWARD)?.forEach {
                builder.addNetworkExtrasBundle(it.first, it.second)
            }

            // The non-null assertion relies on the isNullOrEmpty check above.
            RewardedAd.load(appContext, rewardAdsId!!, builder.build(), object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    super.onAdLoaded(ad)

                    // Reset before the debug notification, so the success message always shows
                    // retry=1.
                    rewardRetryCount.set(1)

                    "On Rewarded Ads Loaded".logMessage()
                    if (showToastWhenInit) {
                        showDebugNotification(appContext, "Init RewardAds Success retry=${rewardRetryCount.get()}")
                    }

                    rewardedAd = ad
                    rewardedAd?.onPaidEventListener =
                        OnPaidEventListener {
                        LayoutProvider.trackAdRevenue(
                            it,
                            adapterClassName = rewardedAd?.responseInfo?.adNetworkClassName ?: "",
                            mediator = "admob",
                            adFormat = "rewarded",
                        )
                    }
                    adsLoadState.value?.setRewardState(
                        TypeLoadAds.LOAD_SUCCESS
                    )
                    adsLoadState.postValue(adsLoadState.value)

                    callback?.invoke(true)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    rewardedAd = null
                    "On Rewarded Ads Failed to load".logMessage()

                    if (showToastWhenInit) {
                        showDebugNotification(appContext, "Init RewardAds Fail retry=${rewardRetryCount.get()} - ${(Math.pow(2.0, rewardRetryCount.get().toDouble()).toFloat() * baseDelayMillis).toLong()}s")
                    }

                    LayoutProvider.trackEvent(
                        AdLoadFailEvent(
                            adFormat = TypeAds.REWARD,
                            referenceId = rewardAdsId.toString(),
                            message = loadAdError.message,
                        )
                    )

                    adsLoadState.value?.setRewardState(
                        TypeLoadAds.LOAD_FAIL_RETRY
                    )
                    adsLoadState.postValue(adsLoadState.value)

                    // At maxRetries the state becomes LOAD_FAIL and the counter goes back to 1.
                    // The load stops unless continueWhenMaxRetry is set.
                    if (rewardRetryCount.get() >= maxRetries) {
                        adsLoadState.value?.setRewardState(TypeLoadAds.LOAD_FAIL)
                        adsLoadState.postValue(adsLoadState.value)
                        callback?.invoke(false)
                        rewardRetryCount.set(1)
                        if (!continueWhenMaxRetry) {
                            if (showToastWhenInit) {
                                showDebugNotification(appContext, "Init RewardAds Done by Fail")
                            }
                            return
                        }

                    }

                    taskExecutionRetryPolicy(rewardRetryCount) {
                        initAdsRewards(callback)
                    }

                }
            })
        } catch (e: Throwable) {
            e.fillInStackTrace()
        }
    }

    /**
     * Reports refusals through onAdsLoaded. Earned rewards go to onRewardEarned with true, and
     * closing is handled by RewardedDismissCallback.
     */
    fun showRewardedAd(activity: Activity,
                       onRewardEarned: (RewardItem?, Boolean) -> Unit,
                       onAdsRewardClosed: (() -> Unit)?,
                       onAdsLoaded: ((Boolean) -> Unit)?) {
        try {
            if (activity is AdActivity) {
                onAdsLoaded?.invoke(false)
                return
            }
        } catch (expt: Throwable) {
            expt.fillInStackTrace()
        }

        if (!showAds) {
            onAdsLoaded?.invoke(false)
            return
        }

        if (rewardAdsId.isNullOrEmpty()) {
            onAdsLoaded?.invoke(false)
            return
        }

        // With no cached ad, a finished LOAD_FAIL cycle is restarted without onAdsLoaded, and the
        // caller still gets false right away.
        if (this.rewardedAd == null) {
            if (
                !continueWhenMaxRetry &&
                adsLoadState.value?.rewardState() == TypeLoadAds.LOAD_FAIL &&
                rewardRetryCount.get() == 1

            ) {
                adsLoadState.value?.setRewardState(TypeLoadAds.START)
                initAdsRewards()
            }
            onAdsLoaded?.invoke(false)
            return
        }

        if (this.showToastWhenInit) {
            showDebugNotification(appContext, "show rewarded Ads")
        }

        // The callback receives the close handler, this manager and onAdsLoaded, and is replaced
        // on every show.
        rewardedAd?.fullScreenContentCallback = RewardedDismissCallback(
            onAdsRewardClosed,
            this,
            onAdsLoaded
        )

        rewardedAd?.show(
            activity,
            object : OnUserEarnedRewardListener {
                override fun onUserEarnedReward(rewardItem: RewardItem) {
                    // Handle the reward.
                    "Rewarded: ${rewardItem.amount}".logMessage()
                    onRewardEarned(rewardItem, true)
                }
            }
        )
    }

    /**
     * Unlike the other load methods, this one does not check the network first. Its request is an
     * AdManagerAdRequest with no mediation extras.
     */
    internal fun initAdsRewardedInterstitial(callback: ((Boolean) -> Unit)?) {
        if (rewardedInterstitialId.isNullOrEmpty()) {
            callback?.invoke(false)
            return
        }

        if (!showAds || !canRequestAds()) {
            callback?.invoke(false)
            return
        }

        if (rewardedInterstitialAd != null) {
            callback?.invoke(true)
            return
        }

        if (adsLoadState.value?.initialized()?.get() != true) {
            callback?.invoke(false)
            return
        }

        if (adsLoadState.value?.rewardedInterState() == TypeLoadAds.LOADING) {
            return
        }

        adsLoadState.value?.setRewardedInterState(TypeLoadAds.LOADING)
        adsLoadState.postValue(adsLoadState.value)

        // The same over-limit rule as the other formats, checked against rewardedInterRetryCount.
        if (rewardedInterRetryCount.get() > countReturnLoadFail) {
            callback?.invoke(false)
            adsLoadState.value?.setRewardedInterState(TypeLoadAds.LOAD_FAIL)
            adsLoadState.postValue(adsLoadState.value)
        }

        // Overwrites rewardedInterstitialId with the test id, and the overwrite remains after
        // testing is turned off.
        if (isTesting) {
            rewardedInterstitialId = "ca-app-pub-3940256099942544/5354046379"
        }
        try {
            RewardedInterstitialAd.load(
                appContext,
                rewardedInterstitialId!!,
                AdManagerAdRequest.Builder().build(),
                object : RewardedInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        super.onAdLoaded(ad)

                        rewardedInterRetryCount.set(1)

                        "On Rewarded Ads Loaded".logMessage()
                        rewardedInterstitialAd = ad
                        rewardedInterstitialAd?.onPaidEventListener =
                            OnPaidEventListener {
                                LayoutProvider.trackAdRevenue(
                                    it,
                                    adapterClassName = rewardedInterstitialAd?.responseInfo?.adNetworkClassName ?: "",
                                    mediator = "admob",
                                    adFormat = "rewarded_interstitial",
                                )
                            }
                        adsLoadState.value?.setRewardedInterState(TypeLoadAds.LOAD_SUCCESS)
                        adsLoadState.postValue(adsLoadState.value)

                        callback?.invoke(true)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)

                        rewardedInterstitialAd = null
                        "On RewardedInterstitialAd Failed to load".logMessage()

                        LayoutProvider.trackEvent(
                            AdLoadFailEvent(
                                adFormat = TypeAds.REWARD_INTERSTITIAL,
                                referenceId = rewardedInterstitialId.toString(),
                                message = loadAdError.message,
                            )
                        )

                        adsLoadState.value?.setRewardedInterState(TypeLoadAds.LOAD_FAIL_RETRY)
                        adsLoadState.postValue(adsLoadState.value)

                        // At maxRetries the state becomes LOAD_FAIL and the counter goes back to
                        // 1. The load stops unless continueWhenMaxRetry is set.
                        if (rewardedInterRetryCount.get() >= maxRetries) {
                            adsLoadState.value?.setRewardedInterState(TypeLoadAds.LOAD_FAIL)
                            adsLoadState.postValue(adsLoadState.value)
                            callback?.invoke(false)
                            rewardedInterRetryCount.set(1)
                            if (!continueWhenMaxRetry) {
                                if (showToastWhenInit) {
                                    showDebugNotification(appContext, "Init RewardedInterstitialAd Done by Fail")
                                }
                                return
                            }

                        }

                        taskExecutionRetryPolicy(rewardedInterRetryCount) {
                            initAdsRewardedInterstitial(callback)
                        }

                    }
                }
            )
        } catch (e: Throwable) {
            e.fillInStackTrace()
        }
    }

    /**
     * Unlike showRewardedAd, there is no AdActivity check here. The restart path passes
     * onAdsLoaded into the load, so it can be invoked again when that load ends.
     */
    fun showRewardedInterstitial(activity: Activity,
                                 onRewardEarned: (RewardItem?, Boolean) -> Unit,
                                 onAdsRewardClosed: (() -> Unit)?,
                                 onAdsLoaded: ((Boolean) -> Unit)?) {
        if (!showAds) {
            onAdsLoaded?.invoke(false)
            return
        }
        if (rewardedInterstitialId.isNullOrEmpty()) {
            onAdsLoaded?.invoke(false)
            return
        }

        if (this.rewardedInterstitialAd == null) {
            if (
                !continueWhenMaxRetry &&
                adsLoadState.value?.rewardedInterState() == TypeLoadAds.LOAD_FAIL &&
                rewardedInterRetryCount.get() == 1

            ) {
                adsLoadState.value?.setRewardedInterState(TypeLoadAds.START)
                initAdsRewardedInterstitial(onAdsLoaded)
            }
            onAdsLoaded?.invoke(false)
            return
        }

        // RewardedShowCallback receives the close handler, onAdsLoaded and this manager, and is
        // set fresh for every show.
        rewardedInterstitialAd?.fullScreenContentCallback = RewardedShowCallback(
            onAdsRewardClosed,
            onAdsLoaded,
            this@AdsManager
        )
        rewardedInterstitialAd?.show(activity) {
            "Rewarded: ${it.amount}".logMessage()
            onRewardEarned(it, true)
        }
    }

    // Banner Ads section
    fun showBannerAds(pageName: String,
                      adContainer: ViewGroup,
                      bannerAdCallback: CompletionCallbacks?,
                      bannerExtraTrackingInfo: BannerExtraTrackingInfo,
                      onAdsLoaded: ((Boolean) -> Unit)?,
                      bannerKey: String?,
                      retryWhenFail: Boolean,
                      maxBannerAdsRetry: Int,
                      onAdsRetrying: ((Int) -> Unit)?) {
        // Banner entry point: it resolves the unit id, then either loads into the container or,
        // with ads off, removes the current banner.
        if (!ensureNetworkOrReload(appContext)) {
            onAdsLoaded?.invoke(false)
            return
        }
        try {
            if (adContainer.context is AdActivity) {
                onAdsLoaded?.invoke(false)
                return
            }
        } catch (expt: Throwable) {
            expt.fillInStackTrace()
        }
        // The default bannerId is used unless a key is given and the map is not empty. In that
        // case the key is trimmed and looked up: " home " finds the "home" entry, and a missing
        // key becomes an empty id, which is refused.
        var bannerIdT = bannerId
        if (bannerKey != null && bannerIdHashMap.isNotEmpty()) {
            bannerIdT = bannerIdHashMap[bannerKey.trim()]
            if (bannerIdT == null) {
                bannerIdT = ""
            }

        }

        if (bannerIdT.isNullOrEmpty()) {
            onAdsLoaded?.invoke(false)
            return
        }

        if (showAds) {
            initBannerAds(pageName, bannerIdT, adContainer, onAdsLoaded, bannerAdCallback, bannerExtraTrackingInfo, retryWhenFail, maxBannerAdsRetry, onAdsRetrying)
        } else {
            // With ads off, the first child is removed and false is reported. An empty container
            // reports nothing.
            if (adContainer.childCount > 0) {
                adContainer.removeViewAt(0)
                onAdsLoaded?.invoke(false)
            }
        }
    }

    /**
     * Runs in one of two modes. With a container, it reuses the container's first AdView or
     * creates and adds one. Without a container, it builds a detached AdView sized for the top of
     * bannerContainerStack and hands it to setupBannerAdsRefresh once it loads.
     */
    private fun initBannerAds(pageName: String,
                              bannerId: String,
                              adContainer: ViewGroup? = null,
                              onAdsLoaded: ((Boolean) -> Unit)? = null,
                              bannerAdCallback: CompletionCallbacks? = null,
                              bannerExtraTrackingInfo: BannerExtraTrackingInfo = BannerExtraTrackingInfo(),
                              retry: Boolean = continueWhenMaxRetry,
                              maxRetry: Int = maxRetries,
                              onAdsRetrying: ((Int) -> Unit)? = null) {
        // A single banner state covers every banner, so while any banner is loading, further
        // requests report false at once.
        if (adsLoadState.value?.bannerState() == TypeLoadAds.LOADING) {
            onAdsLoaded?.invoke(false)
            return
        }

        var adView: AdView? = null
        if (adContainer != null) {
            if (adContainer.childCount > 0) {
                try {
                    // If the first child is not an AdView, the error is logged and adView stays
                    // null, so the null-safe load and listener calls below do nothing.
                    adView = adContainer[0] as AdView
                } catch (ex: Exception) {
                    logError(ex)
                }
            } else {
                adView = AdView(appContext)
                adView?.setAdSize(getAdaptiveAdSize(adContainer))
                if (this.isTesting) {
                    adView?.adUnitId = "ca-app-pub-3940256099942544/6300978111"
                } else {
                    adView?.adUnitId = bannerId

                }

                // The new view is added before loading, so the container shows the banner as soon
                // as it arrives.
                adContainer.addView(adView)
            }
        } else {
            adView = AdView(appContext)
            val container = if (bannerContainerStack.isNotEmpty()) {
                bannerContainerStack.peek()
            } else {
                null
            }
            // With an empty stack there is no size for this AdView, so nothing is loaded.
            if (container == null) {
                onAdsLoaded?.invoke(false)
                return
            }
            adView?.setAdSize(getAdaptiveAdSize(container))

            if (this.isTesting) {
                adView?.adUnitId = "ca-app-pub-3940256099942544/6300978111"
            } else {
                adView?.adUnitId = bannerId

            }
        }

        adsLoadState.value?.setBannerState(TypeLoadAds.LOADING)
        adsLoadState.postValue(adsLoadState.value)


        val builder = AdRequest.Builder()
        adsExtrasProvider?.invoke(TypeAds.BANNER)?.forEach {
            builder.addNetworkExtrasBundle(it.first, it.second)
        }

        val adRequest: AdRequest =
            builder
                .build()
        try {
            // The detached or missing-view case posts the load through runOnMainThread. A caller
            // with a container is already working with views and loads directly.
            if (adContainer == null || adView == null) {
                runOnMainThread {
                    adView?.loadAd(adRequest)
                }
            } else {
                adView?.loadAd(adRequest)
            }

        } catch (expt: Throwable) {
            expt.fillInStackTrace()
        }

        bannerAdCallback?.onLoadStarted()

        adView?.adListener = object : AdListener() {
            override fun onAdClicked() {
                getAdCallback()
                super.onAdClicked()
            }

            // Every failure reports false, including one that will be retried. The view is removed
            // only when no retry follows.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                adsLoadState.value?.setBannerState(TypeLoadAds.LOAD_FAIL)
                adsLoadState.postValue(adsLoadState.value)
                adContainer?.let { container ->
                    if (container.childCount > 0 && !(retry && bannerRetryCount.get() <= maxRetry)) {
                        container.removeViewAt(0)
                    }
                    onAdsLoaded?.invoke(false)
                    bannerAdCallback?.onLoadResult(false)
                }

                LayoutProvider.trackEvent(
                    AdLoadFailEvent(
                        adFormat = TypeAds.BANNER,
                        referenceId = getBannerId() ?: "",
                        message = loadAdError.message,
                    )
                )

                if (showToastWhenInit) {
                    showDebugNotification(appContext, "Ads BANNER, status: ${loadAdError.message}, time: ${Date().formatDate("hh-mm-ss")}")
                }

                // getAndIncrement compares the value before counting. Only onAdLoaded resets this
                // shared counter, so after a run of failures uses up the limit, later banner loads
                // get no retry until one of them succeeds.
                if (retry && bannerRetryCount.getAndIncrement() <= maxRetry) {
                    try {
                        onAdsRetrying?.let {
                            if (showToastWhenInit) {
                                // Subtracting 1 gives the attempt number just counted: the first
                                // retry reports 1.
                                showDebugNotification(appContext, "Ads BANNER, status: Retrying ${bannerRetryCount.get() - 1}, time: ${Date().formatDate("hh-mm-ss")}")
                            }
                            it.invoke(bannerRetryCount.get() - 1)
                        }

                        // Retries come after a fixed one second with the same request. Unlike the
                        // full-screen formats, banners do not use the exponential delay.
                        Handler(Looper.getMainLooper()).postDelayed({
                            adView?.loadAd(adRequest)
                        }, 1000)
                    } catch (e: Throwable) {
                        e.fillInStackTrace()
                    }
                }
            }

            // Impressions are tracked with the page name and the caller's tracking ad id, not with
            // the unit id.
            override fun onAdImpression() {
                LayoutProvider.trackEvent(
                    BannerImpressionEvent(
                        screenName = pageName,
                        referenceId = bannerExtraTrackingInfo.adId,
                    )
                )

                bannerAdCallback?.onAdImpression()
            }

            // A success resets the banner counter, so the next failure again has the full retry
            // budget.
            override fun onAdLoaded() {
                bannerRetryCount.set(1)
                adsLoadState.value?.setBannerState(TypeLoadAds.LOAD_SUCCESS)
                adsLoadState.postValue(adsLoadState.value)

                if (adContainer != null) {
                    onAdsLoaded?.invoke(true)
                    bannerAdCallback?.onLoadResult(true)
                } else adView.let {
                    // The first detached banner is stored, moved into the top container, and
                    // followed at once by another detached load. Later detached successes only
                    // replace bannerAdView, so a loaded banner is ready for the next refresh.
                    if (bannerAdView == null) {
                        bannerAdView = it
                        setupBannerAdsRefresh(this@AdsManager.bannerAdCallback)
                        initBannerAds(pageName, bannerId, null, null, this@AdsManager.bannerAdCallback, bannerExtraTrackingInfo, retry, maxRetry, onAdsRetrying)
                    } else {
                        bannerAdView = it
                    }
                }
                if (showToastWhenInit) {
                    showDebugNotification(appContext, "Ads BANNER, status: Success, time: ${Date().formatDate("hh-mm-ss")}")
                }
            }

            override fun onAdOpened() {
                bannerAdCallback?.onAdOpened()
            }
        }
        // Revenue is reported with the adapter class from the view's response info, or an empty
        // string when none is available.
        adView?.setOnPaidEventListener {
            // Revenue ad paid event fired
            LayoutProvider.trackAdRevenue(
                it,
                adapterClassName = adView?.responseInfo?.adNetworkClassName ?: "",
                mediator = "admob",
                adFormat = "banner",
            )
        }
    }

    /**
     * Its top element (peek) is the container that detached banners are sized for and moved into.
     * While it is empty, detached loads report false and setupBannerAdsRefresh reports false.
     */
    private var bannerContainerStack: Stack<ViewGroup> = Stack()

    /**
     * Puts bannerAdView into the top container. An empty container just receives it. When the
     * current first child is a different AdView, that child is swapped out. A first child that is
     * not an AdView, or a missing container, reports false. Hash codes decide whether the shown
     * banner is a different view; with no stored banner the hash falls back to 0.
     */
    private fun setupBannerAdsRefresh(callbacks: CompletionCallbacks?) {
        val adContainer = if (bannerContainerStack.isNotEmpty()) {
            bannerContainerStack.peek()
        } else {
            null
        }

        synchronized(this) {
            if (adContainer != null) {
                if (adContainer.childCount > 0) {
                    val banner = findBannerView(adContainer)
                    if (banner != null) {
                        if (banner.hashCode() != (bannerAdView?.hashCode() ?: 0)) {
                            runOnMainThread {
                                try {
                                    if (showToastWhenInit) {
                                        showDebugNotification(appContext, "Ads BANNER, Start Ads Refresh")
                                    }
                                    // The old banner comes out first. A View can have only one
                                    // parent, which is why the stored banner is added only when it
                                    // has none, and false is reported otherwise.
                                    adContainer.removeViewAt(0)
                                    (bannerAdView)?.let {
                                        if (it.parent == null) {
                                            adContainer.addView(it)
                                            callbacks?.onLoadResult(true)
                                        } else {
                                            callbacks?.onLoadResult(false)
                                        }
                                    }
                                } catch (ex: Exception) {
                                    logError(ex)
                                }
                            }
                        }
                    } else {
                        runOnMainThread {
                            callbacks?.onLoadResult(false)
                        }
                    }
                } else {
                    runOnMainThread {
                        try {
                            bannerAdView?.let {
                                if (it.parent == null) {
                                    adContainer.addView(it)
                                    callbacks?.onLoadResult(true)
                                } else {
                                    callbacks?.onLoadResult(false)
                                }
                            }
                        } catch (ex: Exception) {
                            logError(ex)
                        }
                    }
                }
            } else {
                runOnMainThread {
                    callbacks?.onLoadResult(false)
                }
            }
        }
    }

    /**
     * Affects only loads started afterwards. Rewarded ids already replaced by test ids stay
     * replaced.
     */
    fun setTesting(isTesting: Boolean) {
        this.isTesting = isTesting
    }

    /**
     * A plain request with no mediation extras, used only for app-open loads.
     */
    private fun buildAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun setInterstitialAd(ad: InterstitialAd?) {
        this.interstitialAd = ad
    }

    fun setShowAds(showAds: Boolean) {
        this.showAds = showAds
    }

    /**
     * Replacing the thresholds restarts every count at 0. Event types missing from the new map
     * have no counter entry and are no longer counted.
     */
    fun updateInterstitialThresholds(map: Map<String, Int>) {
        interstitialThresholds = map

        interstitialAdCounter.clear()
        interstitialThresholds.keys.forEach { interstitialAdCounter[it] = 0 }

    }

    fun recordInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis()
    }

    /**
     * Reads the User Messaging Platform's cached consent state. It stays false until consent has
     * been gathered or is not required, and while it is false every load method refuses.
     */
    override fun canRequestAds(): Boolean {
        return UserMessagingPlatform.getConsentInformation(appContext).canRequestAds()
    }

    fun getBannerId(): String? = bannerId

    fun getAppContext(): Context = appContext

    fun getInterstitialCallback(): AdEventListener? = interstitialCallback

    fun getInterstitialUnitId(): String = interstitialUnitId

    fun getInterstitialAd(): InterstitialAd? = interstitialAd

    fun getOpenAppAdsId(): String? = openAppAdsId

    fun isShowAds(): Boolean = showAds

    fun getRewardAdsId(): String? = rewardAdsId

    fun getRewardedInterstitialId(): String? = rewardedInterstitialId

    /**
     * An app-open ad counts as available only when it is cached and less than four hours old.
     */
    fun isOpenAppAdAvailable(): Boolean {
        return appOpenAd != null && isOpenAdFresh(4)
    }

    /**
     * Stores which formats to preload, stops early when ads are off or consent is missing,
     * optionally starts an install-referrer keyword lookup, then runs initPrivate.
     */
    fun init(initInterAds: Boolean = true,
             initOpenAds: Boolean = true,
             initRewardAds: Boolean = true,
             callback: ((Boolean) -> Unit)? = null) {
        this.initInterAds = initInterAds
        this.initOpenAds = initOpenAds
        this.initRewardAds = initRewardAds

        if (!showAds || !canRequestAds()) {
            callback?.invoke(false)
            return
        }
        "Interstitial Ads init".logMessage()

        // The second value of the config pair must be a JSON array of strings; Gson throws on any
        // other text. An empty string skips the referrer lookup.
        val referrerDetails = ReferrerConfig.keywords().second.castTo<String>()
        if (referrerDetails.isNotEmpty()) {
            val type: Type = object : TypeToken<List<String>>() {}.type
            val keywords: List<String> = Gson().fromJson(referrerDetails, type)

            val referrerClient = InstallReferrer.getInstance(appContext)
            // The lookup runs asynchronously. KeywordMatchConsumer gets the parsed keywords, this
            // manager and the callback, or an empty lambda when the callback is null.
            referrerClient.fetchReferrer(KeywordMatchConsumer(keywords, this@AdsManager, callback ?: {}), ErrorIgnoringConsumer)
        }

        initPrivate(callback)
    }

    fun requestConsent(activity: Activity,
                       needCheck: Boolean,
                       isShowAds: Boolean,
                       isTesting: Boolean,
                       hashTestDeviceId: String,
                       retry: Int,
                       onFailure: () -> Unit,
                       onSuccess: () -> Unit) {
        // Skipping the check, or running with ads off, counts as success without contacting the
        // consent service.
        if (!needCheck || !isShowAds) {
            onSuccess()
            return
        }
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(activity)
        // Consent that was already gathered in an earlier session lets ads load without another
        // request.
        if (consentInformation.canRequestAds()) {
            onSuccess()
            return
        }
        val params =
            ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false)
        // In testing, the device is treated as being in the EEA and the hashed test device is
        // registered, so the consent form appears during development.
        if (isTesting) {
            // add audience for testing
            val debugSettings = ConsentDebugSettings.Builder(activity).setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA).addTestDeviceHashedId(hashTestDeviceId).build()
            params.setConsentDebugSettings(debugSettings)
        }
        consentInformation.requestConsentInfoUpdate(
            activity,
            params.build(),
            {
                if (consentInformation.canRequestAds()) {
                    // Check if the user can request ads
                    onSuccess()
                    return@requestConsentInfoUpdate
                }
                // Show the consent form
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity
                ) {
                    // Failure is reported only when ads still cannot be requested and the form
                    // returned an error. In every other outcome, onSuccess runs.
                    if (!consentInformation.canRequestAds() && it != null) {
                        // Consent has not been gathered and the form reported an error.
                        onFailure()
                    } else {
                        onSuccess()
                    }
                }
            },
            {
                // A failed info update retries at once, with no delay. retry 2 allows up to three
                // attempts, and onFailure runs after the last one fails.
                if (retry > 0) {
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
     * Shows the privacy options form and retries on a form error, retry times. A successful close
     * invokes no callback.
     */
    fun showPrivacyOptions(activity: Activity, retry: Int, onFailure: (() -> Unit)?) {
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity
        ) { formError ->
            if (formError == null) {
                return@showPrivacyOptionsForm
            }
            if (retry > 0) {
                showPrivacyOptions(activity, retry - 1, onFailure)
            } else {
                onFailure?.invoke()
            }
        }
    }

    // The names the helper classes call (InterstitialAdCallback, KeywordMatchConsumer, the wait
    // observers, RetryAfterBackoff and the Rewarded* callbacks).
    fun handleAdClicked() {
        getAdCallback()
    }

    fun interstitialAdListener(): AdEventListener? = getInterstitialCallback()

    fun updateInterstitialAd(ad: InterstitialAd?) = setInterstitialAd(ad)

    fun interstitialAdsId(): String = getInterstitialUnitId()

    /**
     * Starts false and changes only through updateKeywordMatched.
     */
    private var keywordMatched = false

    fun updateKeywordMatched(matched: Boolean) {
        keywordMatched = matched
    }

    /**
     * Passes the current flag to the callback at once. A lookup that has not finished yet still
     * reads false.
     */
    fun onKeywordMatched(callback: (Boolean) -> Unit) = callback(keywordMatched)

    // LoggingAdListener calls this on close of an ad the time rule allowed: like AdsMaxManager's
    // onAdHidden, it records the time that rule reads.
    fun reloadAds() = recordInterstitialTime()

    fun showOpenAppAds(activity: Activity, onShown: ((Boolean) -> Unit)?, onDismissed: (() -> Unit)?, onAdsLoaded: ((Boolean) -> Unit)?) =
        showOpenAppAd(activity, onShown, onDismissed, onAdsLoaded)

    /**
     * Returns the live instance itself, so an outside change to its states also changes the guards
     * in every load and show method.
     */
    fun adsLoadStateLiveData(): MutableLiveData<AdsLoadState> = adsLoadState

    /**
     * The base value only; the actual wait is 2^counter times this value.
     */
    val retryDelayMillis: Int get() = baseDelayMillis

    /**
     * Setting null lets initAdsRewards load again, because it returns early while an ad is cached.
     */
    fun updateRewardedAd(ad: RewardedAd?) {
        rewardedAd = ad
    }

    fun loadRewardedAds() = initAdsRewards()

    fun showAdsRewards(activity: Activity, onRewardEarned: (RewardItem?, Boolean) -> Unit, onAdsRewardClosed: (() -> Unit)?, onAdsLoaded: ((Boolean) -> Unit)?) =
        showRewardedAd(activity, onRewardEarned, onAdsRewardClosed, onAdsLoaded)

    fun showAdsRewardedInterstitial(activity: Activity, onRewardEarned: (RewardItem?, Boolean) -> Unit, onAdsRewardClosed: (() -> Unit)?, onAdsLoaded: ((Boolean) -> Unit)?) =
        showRewardedInterstitial(activity, onRewardEarned, onAdsRewardClosed, onAdsLoaded)

    /**
     * Setting null lets initAdsRewardedInterstitial load again, because it returns early while an
     * ad is cached.
     */
    fun updateRewardedInterstitialAd(ad: RewardedInterstitialAd?) {
        rewardedInterstitialAd = ad
    }

    /**
     * True only when the User Messaging Platform reports that privacy options are REQUIRED. Being
     * open, a subclass can override it.
     */
    open fun isPrivacyOptionsRequired(): Boolean = UserMessagingPlatform.getConsentInformation(appContext).privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    companion object
}
