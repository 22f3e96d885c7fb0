package com.solrilin.ai.writer

import android.app.Activity
import android.os.Bundle
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.managers.MultiAdsManager
import co.solvaza.library.objects.MyPair
import com.solrilin.ai.writer.bases.BaseAdsManagerApplication
import com.solrilin.ai.writer.bases.StateRunning
import com.solrilin.ai.writer.di.dailyFreeUsageModule
import com.solrilin.ai.writer.di.dataStorageModule
import com.solrilin.ai.writer.di.glideModule
import com.solrilin.ai.writer.di.itemBuilder
import com.solrilin.ai.writer.di.repositoryModule
import com.solrilin.ai.writer.di.speechToTextModule
import com.solrilin.ai.writer.di.useCaseModule
import com.solrilin.ai.writer.di.viewModelModule
import com.velrilia.appsflyer.AppsFlyerEventManager
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import unnamed.AppOpenAdsDisplayer
import unnamed.AppRemoteConfig
import unnamed.AppStateListener
import unnamed.InstallReferrerTracker
import unnamed.QuotaManager

/**
 * The application: starts Koin with the app's modules, then the library's base (Firebase, remote
 * config, billing) and its ads base.
 */
class MainApplication : BaseAdsManagerApplication() {
    override val jsonVerifyPurchase: Int = 0

    override val billingManager: BillingClientManager by lazy { get() }

    /** On a return from the background, asks the resumed screen for the app-open ad and tells it. */
    private val foregroundCallbacks = object : ActivityLifecycleCallbacks {
        private var started = 0
        private var inBackground = false

        override fun onActivityStarted(activity: Activity) {
            started++
        }

        override fun onActivityStopped(activity: Activity) {
            // A rotation or a closed last screen is no trip to the background.
            if (--started == 0 && !activity.isChangingConfigurations && !activity.isFinishing) inBackground = true
        }

        override fun onActivityResumed(activity: Activity) {
            if (!inBackground) return
            inBackground = false
            (activity as? AppOpenAdsDisplayer)?.displayAppOpenAds(StateRunning.BACKGROUND)
            (activity as? AppStateListener)?.appToForeground()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    override fun onCreate() {
        app = this
        registerActivityLifecycleCallbacks(foregroundCallbacks)
        startKoin {
            androidContext(this@MainApplication)
            modules(
                repositoryModule, dataStorageModule, glideModule, itemBuilder,
                dailyFreeUsageModule, viewModelModule, speechToTextModule, useCaseModule
            )
        }
        super.onCreate()
        // The AppsFlyer dev key isn't in the sources: a plain setting that names no account.
        AppsFlyerEventManager.init(this, "NO_APPSFLYER_DEV_KEY", isDebug = false)
    }

    // Its native library isn't part of this build.
    external fun stringFromJNI(): String

    fun isPurchaseActive(): Boolean = billingManager.hasPurchases

    // True while billing has no product prices to show.
    fun isPackedPriceLoadedEmpty(): Boolean = billingManager.productDetailsLiveData.value.isNullOrEmpty()

    // Ads start with setAdsEnabled(true), which BaseActivity calls just before.
    fun initAdsManager() {}

    override fun fetchQuotaManager(): QuotaManager = get()

    override fun fetchMultiAdsManager(): MultiAdsManager = get()

    override fun getRemoteConfigList(): List<MyPair<String, Any>> = AppRemoteConfig.allConfigPairs

    override fun getRemoteConfigDefault(): Int = R.xml.remote_config_defaults

    override fun getDirectStoreJsonConfig(): String = AppRemoteConfig.storeConfigString

    override fun getIapItemJsonConfig(): String = AppRemoteConfig.itemStoreConfig

    override fun getReferrerManager(): InstallReferrerTracker? = get()

    // The app's Play public key isn't in its sources: a plain placeholder that is no key, so the library's
    // signature check refuses every purchase.
    override fun getPublicKeyOfGoogle(): String = "NO_PLAY_PUBLIC_KEY"

    override fun applyTestVersion(): Boolean = false

    override fun allowLoggingEventTracking(): Boolean = true

    override fun remoteConfigFetched(loadFromPreviousVersion: Boolean, configUpdated: Boolean, fetchSuccess: Boolean) {}

    companion object {
        private lateinit var app: MainApplication

        @get:JvmName("instanceProperty")
        val instance: MainApplication get() = app

        fun getInstance(): MainApplication = app

        fun get(): MainApplication = app

        fun instance(): MainApplication = app
    }
}
