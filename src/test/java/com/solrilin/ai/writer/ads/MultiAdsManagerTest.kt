package com.solrilin.ai.writer.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import co.solvaza.library.managers.MultiAdsManager
import com.applovin.mediation.ads.MaxAdView
import com.google.android.gms.ads.AdView
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.logic.connectNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AppRemoteConfig
import unnamed.CompletionCallbacks

/** Remote AdsConfigs with banners on and one default network; [extra] adds top-level keys. */
fun configureAds(network: String, extra: String = "", bannerId: String = "banner-1") {
    AppRemoteConfig.adsConfigsPair.second = """{"bannerAds":{"isEnable":true},$extra"ads":[{"adsType":"$network",
        "bannerId":"$bannerId","interstitialUnitId":"inter-1","rewardAdsId":"reward-1","openAppAdsId":"open-1","isDefault":true}]}"""
}

/** MultiAdsManager serves the network that the remote AdsConfigs marks as default. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiAdsManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        applyRemoteConfigDefaults(app)
        connectNetwork(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Consent as BaseActivity asks it, then ads on, then a banner asked into a fresh container. */
    private fun bannerAfterConsent(results: MutableList<Boolean>): FrameLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = MultiAdsManager(app)
        var consented = false
        ads.requestConsent(activity, true, null, null, "", 0, {}, { consented = true })
        idle()
        assertTrue(consented)
        ads.setAdsEnabled(true)
        idle()
        val container = FrameLayout(activity)
        ads.loadBannerAd("main", container, object : CompletionCallbacks {
            override fun onFinished(isSuccess: Boolean) {
                results += isSuccess
            }
        })
        return container
    }

    @Test
    fun admobDefaultServesTheAdMobBanner() {
        configureAds("ADMOB")
        val results = mutableListOf<Boolean>()
        val container = bannerAfterConsent(results)
        idle()
        val banner = container.getChildAt(0) as AdView
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text.toString())
        assertEquals(listOf(true), results)
    }

    @Test
    fun admaxDefaultServesTheMaxBanner() {
        configureAds("ADMAX")
        val container = bannerAfterConsent(mutableListOf())
        assertTrue(container.getChildAt(0) is MaxAdView)
    }
}
