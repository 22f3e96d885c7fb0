package com.solrilin.ai.writer.ads

import co.solvaza.library.managers.MultiAdsManager
import com.solrilin.ai.writer.launchFromSplash
import com.google.android.ump.UserMessagingPlatform
import com.solrilin.ai.writer.MainApplication
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Consent where the user's region needs it, the app launched from Splash: in its own JVM, since the consent given stays for the process. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class ConsentTest {
    @After
    fun tearDown() {
        UserMessagingPlatform.consentRequired = false
        stopKoin()
    }

    @Test
    fun whereConsentIsRequiredTheLaunchAsksItAndAdsLoadWithItsOptionsOffered() {
        UserMessagingPlatform.consentRequired = true
        launchFromSplash()
        val ads = GlobalContext.get().get<MultiAdsManager>()
        assertTrue(ads.isInterstitialReady())
        // Settings offers the privacy options form while it is required
        assertTrue(ads.isConsentRequired())
    }
}
