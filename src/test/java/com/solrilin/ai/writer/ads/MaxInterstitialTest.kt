package com.solrilin.ai.writer.ads

import android.os.Looper
import com.applovin.impl.mediation.MaxErrorImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxErrorCode
import com.applovin.mediation.ads.MaxInterstitialAd
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.activateRemoteConfig
import com.solrilin.ai.writer.launchFromSplash
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A first run on a device where an earlier fetch left AppLovin MAX (the real SDK, which can't reach AppLovin here) the default network. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class MaxInterstitialTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @After
    fun tearDown() = stopKoin()

    private fun Any.field(name: String, type: Class<*> = javaClass) = type.getDeclaredField(name).apply { isAccessible = true }.get(this)!!

    /** As the SDK answers on no fill: the listener that AdsMaxManager set on its MaxInterstitialAd hears the failed load. */
    private fun interstitialFailsToLoad() {
        val ad = ((app.fetchMultiAdsManager().field("maxHolder") as Lazy<*>).value!!.field("interstitialAd")) as MaxInterstitialAd
        val impl = MaxInterstitialAd::class.java.declaredFields.single { it.type == MaxFullscreenAdImpl::class.java }.apply { isAccessible = true }.get(ad)!!
        (impl.field("adListener", MaxFullscreenAdImpl::class.java.superclass) as MaxAdListener)
            .onAdLoadFailed(ad.adUnitId, MaxErrorImpl(MaxErrorCode.NO_FILL, "No Fill"))
    }

    @Test
    fun whenTheInterstitialAfterOnboardingFailsToLoadSplashGoesOnToMainOnce() {
        activateRemoteConfig(app, mapOf("androidAdsConfigs" to """{"interstitialAds":{"isEnable":true},
            "ads":[{"adsType":"ADMAX","bannerId":"max-banner-1","interstitialUnitId":"max-inter-1","rewardAdsId":"max-reward-1",
            "openAppAdsId":"max-open-1","isDefault":true}]}"""))

        launchFromSplash(onboarded = ::interstitialFailsToLoad)
        // The SDK's retry fails too: Splash doesn't go on a second time
        interstitialFailsToLoad()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }
}
