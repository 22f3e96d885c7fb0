/*
 * Checks that MultiAdsManager serves the ad network marked as default in the remote ads config. It
 * runs on a plain Application, with the remote-config defaults applied and the device online.
 * configureAds writes the config JSON. bannerAfterConsent then goes through consent, turns ads on
 * and asks for a banner, and the class of the container's first child shows which network's view
 * was made.
 */
package com.solrilin.ai.writer.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import co.solvaza.library.managers.MultiAdsManager
import com.applovin.mediation.ads.MaxAdView
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.logic.connectNetwork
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

/** Remote AdsConfigs with banners on and one default network. */
fun configureAds(network: String) {
    // The JSON goes straight into the pair's second slot, ahead of the banner request. network
    // becomes adsType (ADMAX in the test below), with the banner switched on and that entry the
    // default.
    AppRemoteConfig.adsConfigsPair.second = """{"bannerAds":{"isEnable":true},"ads":[{"adsType":"$network",
        "bannerId":"banner-1","interstitialUnitId":"inter-1","rewardAdsId":"reward-1","openAppAdsId":"open-1","isDefault":true}]}"""
}

/** MultiAdsManager serves the network that the remote AdsConfigs marks as default. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiAdsManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test, so the remote config holds its defaults and the device reports a
        // network before any manager is built.
        applyRemoteConfigDefaults(app)
        connectNetwork(app)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Consent as BaseActivity asks it, then ads on, then a banner asked into a fresh container. */
    private fun bannerAfterConsent(): FrameLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val ads = MultiAdsManager(app)
        var consented = false
        // The last lambda is the consent callback; idle delivers it, and the assertion below fails
        // if consent never completes.
        ads.requestConsent(activity, true, null, null, "", 0, {}, { consented = true })
        idle()
        assertTrue(consented)
        // Ads are turned on only after consent has come back, in the same order as in the app's
        // activity.
        ads.setAdsEnabled(true)
        idle()
        val container = FrameLayout(activity)
        ads.loadBannerAd("main", container, object : CompletionCallbacks {})
        return container
    }

    @Test
    fun admaxDefaultServesTheMaxBanner() {
        configureAds("ADMAX")
        val container = bannerAfterConsent()
        // An ADMAX default must produce a MaxAdView as the container's first child.
        assertTrue(container.getChildAt(0) is MaxAdView)
    }
}
