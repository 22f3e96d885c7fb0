package com.solrilin.ai.writer.store

import aiserver.AiServerStub
import com.solrilin.ai.writer.launchFromSplash
import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.texts
import android.os.Looper
import android.view.View
import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ads.configureAds
import com.solrilin.ai.writer.databinding.FragmentWritingBinding
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.DailyRewardedAdsLimitHelper
import com.solrilin.ai.writer.ui.direct_store.reward_ads.DirectStorePremiumRewardAdsActivity
import com.solrilin.ai.writer.ui.writing.WritingFragment
import java.net.URI
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AppRemoteConfig
import unnamed.ServerConfig

/**
 * The reward-ads offer as the Writing screen opens it at the free-use limit, the app launched from
 * Splash: its ads as its own remote-config defaults name them, unless a test names MAX.
 */
class RewardAdsOfferTest : StoreTestBase() {
    private val preference get() = get<BaseSharePreference>(BaseSharePreference::class.java)

    /** The app reads its own remote config, as the launcher starts it. */
    @Before
    override fun setUp() = startWorkManager()

    private var server: AiServerStub? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    /** The main screen as the launcher reaches it, on Writing with a topic typed, its free uses spent on the AI server. */
    private fun writingAtTheLimit(): Pair<MainActivity, FragmentWritingBinding> {
        val main = launchFromSplash().get()
        server = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!, URI(ServerConfig.baseUrl()).port).start()
        billingSettled()
        answerProducts()
        val host = main.navHost()
        host.navController.navigate(R.id.writingFragment)
        runUntil(1) { false }
        val writing = host.childFragmentManager.primaryNavigationFragment as WritingFragment
        val binding = writing.getViewbinding()!!
        binding.resultView.setUserInputContent("the sea")
        generate(binding, 1)
        generate(binding, 0)
        return main to binding
    }

    private fun generate(writing: FragmentWritingBinding, left: Int) {
        writing.actionView.listener!!.onGenerateClick()
        assertTrue(runUntil(20) { DailyFreeUsageHelper.getFreeUsage(preference) == left })
    }

    /** Generate tapped on Writing with no free uses left: the offer screen it starts. */
    private fun offer(main: MainActivity, writing: FragmentWritingBinding): DirectStorePremiumRewardAdsActivity {
        writing.actionView.listener!!.onGenerateClick()
        runUntil(1) { false }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DirectStorePremiumRewardAdsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DirectStorePremiumRewardAdsActivity::class.java, intent).setup().get()
    }

    @Test
    fun atTheFreeUseLimitAWatchedAdGrantsTheConfiguredUsesAndWritingGoesOn() {
        val (main, writing) = writingAtTheLimit()
        val offer = offer(main, writing)
        offer.findViewById<View>(R.id.tvWatchAds)!!.performClick()
        assertTrue(runUntil(5) { offer.isFinishing })
        assertEquals(2, DailyFreeUsageHelper.getFreeUsage(preference))
        assertEquals(2, DailyRewardedAdsLimitHelper.getFreeUsage(preference, 3))
        // The Writing screen hears of it through FreeUsageMessages, shows the new count and generates again
        runUntil(1) { false }
        assertTrue(texts(writing.root).any { it.startsWith(offer.getString(R.string.message_number_free_try_more, 2)) })
        generate(writing, 1)
    }

    /** MAX is the real SDK here: its rewarded load never answers, so only the screen's own timeout ends the wait. */
    @Test
    fun whenTheAdNeverBecomesReadyTheTimeoutShowsTheFailureNoticeAndKeepsTheOfferOpen() {
        val (main, writing) = writingAtTheLimit()
        val offer = offer(main, writing)
        val notice = offer.getString(R.string.ads_failed_to_load_please_try_again)
        val loading = offer.findViewById<View>(R.id.loading_container)!!
        // Named just before the tap: the app's own remote-config reloads put the defaults back
        configureAds("ADMAX")
        offer.findViewById<View>(R.id.tvWatchAds)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppRemoteConfig.timeoutRewardAdsMillis - 1000))
        assertTrue(loading.isShown)
        assertFalse(texts(offer.window.decorView).contains(notice))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(texts(offer.window.decorView).contains(notice))
        assertFalse(loading.isShown)
        assertFalse(offer.isFinishing)
        assertEquals(0, DailyFreeUsageHelper.getFreeUsage(preference))
    }
}
