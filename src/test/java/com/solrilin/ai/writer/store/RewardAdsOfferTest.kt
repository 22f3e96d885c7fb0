package com.solrilin.ai.writer.store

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
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.AppRemoteConfig

/**
 * The reward-ads offer as the Writing screen opens it at the free-use limit with rewarded ads on:
 * the ads started as the launch screen's consent starts them.
 */
class RewardAdsOfferTest : StoreTestBase() {
    private val preference get() = get<BaseSharePreference>(BaseSharePreference::class.java)

    @Before
    fun rewardsOn() {
        AppRemoteConfig.dailyFreeUsageConfigPair.second = """{"dailyFreeUsageNumber": 0, "isDailyReset": true}"""
        AppRemoteConfig.dailyRewardedAdsConfigPair.second = """{"isDisplayRewardedAds": true, "dailyReward": 3, "freeUsage": 2}"""
        configureAds("ADMOB")
    }

    /** On AdMob (the stand-in) unless a test names MAX. Generate tapped on Writing with no free uses left: the offer screen it starts. */
    private fun offerFromWriting(): Pair<FragmentWritingBinding, DirectStorePremiumRewardAdsActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showConsentForm()
        billingSettled()
        answerProducts()
        val host = main.navHost()
        host.navController.navigate(R.id.writingFragment)
        runUntil(1) { false }
        val writing = host.childFragmentManager.primaryNavigationFragment as WritingFragment
        val binding = writing.getViewbinding() as FragmentWritingBinding
        binding.resultView.setUserInputContent("the sea")
        binding.actionView.listener!!.onGenerateClick()
        runUntil(1) { false }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DirectStorePremiumRewardAdsActivity::class.java.name, intent.component!!.className)
        return binding to Robolectric.buildActivity(DirectStorePremiumRewardAdsActivity::class.java, intent).setup().get()
    }

    @Test
    fun watchingTheAdGrantsFreeUsesAndTellsTheWritingScreen() {
        val (writing, offer) = offerFromWriting()
        offer.findViewById<View>(R.id.tvWatchAds)!!.performClick()
        assertTrue(runUntil(5) { offer.isFinishing })
        assertEquals(2, DailyFreeUsageHelper.getFreeUsage(preference))
        assertEquals(2, DailyRewardedAdsLimitHelper.getFreeUsage(preference, 3))
        // The Writing screen hears of it through FreeUsageMessages and shows the new count
        runUntil(1) { false }
        assertTrue(texts(writing.root).any { it.startsWith(offer.getString(R.string.message_number_free_try_more, 2)) })
    }

    /** MAX is the real SDK here: its rewarded load never answers, so only the screen's own timeout ends the wait. */
    @Test
    fun whenTheAdNeverBecomesReadyTheTimeoutShowsTheFailureNoticeAndKeepsTheOfferOpen() {
        configureAds("ADMAX")
        val (_, offer) = offerFromWriting()
        val notice = offer.getString(R.string.ads_failed_to_load_please_try_again)
        val loading = offer.findViewById<View>(R.id.loading_container)!!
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
