/*
 * Drives the MainActivity that launchFromSplash reaches, and checks the app's ads there. It covers
 * the banner across navigation, the keyboard result and a purchase; interstitials on opening the
 * writing screen and their interval; ad revenue reported to AppsFlyer; a rewarded ad closed
 * without its reward; and the app-open ad after a return from the background. Interstitials are
 * counted from CUSTOM_LOG lines less those logged during launch, and interval cases move the saved
 * time of the last show back rather than waiting. Each test stops Koin afterwards, so the next app
 * start can register its modules again.
 */
package com.solrilin.ai.writer.ads

import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.launchFromSplash
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import co.solvaza.library.extension.getPrefs
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import unnamed.AppRemoteConfig

/**
 * The app's ads on the MainActivity that the launcher reaches through Splash, with the remote-config
 * defaults that the app reads itself (AdMob, the stand-in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class AppAdsTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @After
    fun tearDown() {
        // Only the rewarded test sets this property; clearing it keeps its false value from
        // reaching later tests.
        System.clearProperty("gmsads.userEarnsReward")
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Log lines accumulate for the whole test, so this count, taken right after launch, lets
     * interstitialsShown count only the shows that come after it.
     */
    private var interstitialsAtLaunch = 0

    /** The main screen as the launcher reaches it; Splash may show an interstitial after onboarding. */
    private fun main(): MainActivity = launchFromSplash().get().also { interstitialsAtLaunch = interstitialsShown() }

    private fun navigate(activity: MainActivity, destination: Int) {
        activity.navHost().navController.navigate(destination)
        // Idling runs the work that navigation posts on the main looper before the caller asserts.
        idle()
    }

    /** A purchase as billing reports it: the library's purchase state and its LiveData. */
    private fun setPurchased() {
        // Sets the saved flag, the manager's field and the LiveData together, so the purchase
        // shows up in whichever of them is read. The idle call delivers the LiveData change to its
        // observers.
        app.billingManager.preferences.setAppPurchased(true)
        app.billingManager.hasPurchases = true
        app.billingManager.purchasedLiveData.value = true
        idle()
    }

    /** As if [millis] passed since the last interstitial: the app's record of it, moved back. */
    private fun moveLastInterstitialBack(millis: Long) {
        val prefs = app.getPrefs()
        val key = SharedPreferenceKey.LONG_LAST_TIME_DISPLAY_INTERSTITIAL_ADS.name
        // Subtracting from the stored time makes the last show look that much older. commit writes
        // synchronously, so the next interstitial check reads the new value.
        prefs.edit().putLong(key, prefs.getLong(key, 0) - millis).commit()
    }

    /**
     * With no show since launch this gives 0; each new "On InterstitialAds showed" line adds one.
     */
    private fun interstitialsShown() =
        ShadowLog.getLogsForTag("CUSTOM_LOG").count { it.msg == "On InterstitialAds showed" } - interstitialsAtLaunch

    @Test
    fun theMainScreenShowsTheLoadedBanner() {
        val container = main().viewbinding.adsContainer
        assertEquals(View.VISIBLE, container.visibility)
        // The container's first child is the AdView, and the AdView's first child is a TextView
        // that reads Ad once the banner has loaded.
        assertEquals("Ad", ((container.getChildAt(0) as AdView).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun theBannerHidesOnSettingsUnderTheKeyboardAndForPremium() {
        val activity = main()
        val container = activity.viewbinding.adsContainer
        // Settings hides the banner, and going back to the feature home shows it again.
        navigate(activity, R.id.settingFragment)
        assertEquals(View.GONE, container.visibility)
        navigate(activity, R.id.featureHomeFragment)
        assertEquals(View.VISIBLE, container.visibility)

        // A true flag in this result hides the banner while the keyboard is up; the false flag
        // that follows shows it again.
        activity.supportFragmentManager.setFragmentResult(
            "SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_REQUEST_KEY",
            bundleOf("SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_BUNDLE_KEY" to true)
        )
        idle()
        assertEquals(View.GONE, container.visibility)
        activity.supportFragmentManager.setFragmentResult(
            "SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_REQUEST_KEY",
            bundleOf("SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_BUNDLE_KEY" to false)
        )
        idle()
        assertEquals(View.VISIBLE, container.visibility)

        // After the purchase the banner stays gone, even on the feature home.
        setPurchased()
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    @Config(shadows = [DeviceIdSettings::class])
    fun theAppStartsAppsFlyerAndHandsItTheBannersAdRevenue() {
        // DeviceIdSettings fixes ANDROID_ID, and the AppsFlyer session line must carry that same
        // id in upper case.
        val banner = main().viewbinding.adsContainer.getChildAt(0) as AdView
        val appsFlyer = { ShadowLog.getLogsForTag("AppsFlyerStub").map { it.msg } }
        assertTrue(appsFlyer().toString(), "session customer=9F8E7D6C5B4A3210" in appsFlyer())
        // The ad network reports what the banner earned
        banner.getOnPaidEventListener()!!.onPaidEvent(AdValue(25_000, "USD"))
        assertTrue(appsFlyer().toString(), appsFlyer().any { it.contains("GOOGLE_ADMOB 0.025 USD {ad_type=banner") })
    }

    @Test
    fun openingAFeatureScreenShowsAnInterstitial() {
        val activity = main()
        navigate(activity, R.id.writingFragment)
        // Launch shows are already subtracted, so 1 means exactly one show caused by this
        // navigation.
        assertEquals(1, interstitialsShown())
    }

    @Test
    fun anInterstitialIsRefusedInsideTheRemoteIntervalShownAfterItAndNeverToPremium() {
        val activity = main()
        val reopenWriting = {
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
            navigate(activity, R.id.writingFragment)
        }
        navigate(activity, R.id.writingFragment)
        // The reopen comes right after the first show, inside the remote interval, so the count
        // stays at 1.
        reopenWriting()
        assertEquals(1, interstitialsShown())

        // Moving the record back by the interval plus one second puts the next reopen just past
        // it, so a second show is expected.
        moveLastInterstitialBack(AppRemoteConfig.durationInterstitialAdsMillis + 1000)
        reopenWriting()
        assertEquals(2, interstitialsShown())

        moveLastInterstitialBack(AppRemoteConfig.durationInterstitialAdsMillis + 1000)
        // Past the interval again but purchased, so the count must stay at 2.
        setPurchased()
        reopenWriting()
        assertEquals(2, interstitialsShown())
    }

    @Test
    fun aRewardedAdDismissedWithoutItsRewardReportsFailure() {
        val activity = main()
        val results = mutableListOf<String>()
        // With this property false, the rewarded ad closes without earning, so only the failure
        // callback may run.
        System.setProperty("gmsads.userEarnsReward", "false")
        activity.showAdsRewards({ results += "failed" }, { results += "success" })
        // Looper time moves on 300 ms so that the ad's delayed callbacks can run. The list must
        // then hold the failure alone: no success, and not both.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("failed"), results)
    }

    @Test
    fun aReturnFromTheBackgroundShowsTheAppOpenAd() {
        val controller = launchFromSplash()
        val appOpenShown = { ShadowLog.getLogsForTag("Ads").count { it.msg == "AppOpenAd shown" } }
        assertEquals(0, appOpenShown())
        // pause and stop send the activity to the background; restart and resume bring it back,
        // and that return must log exactly one app-open show, after none during launch.
        controller.pause().stop()
        idle()
        controller.restart().resume()
        idle()
        assertEquals(1, appOpenShown())
    }
}
