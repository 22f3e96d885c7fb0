package com.solrilin.ai.writer.ads

import com.solrilin.ai.writer.startApp
import android.os.Looper
import co.solvaza.library.managers.MultiAdsManager
import com.google.android.ump.UserMessagingPlatform
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Consent where the user's region needs it: in its own JVM, since the consent given stays for the process. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class ConsentTest {
    @After
    fun tearDown() {
        UserMessagingPlatform.consentRequired = false
        stopKoin()
    }

    @Test
    fun adsLoadOnlyOnceTheRequiredConsentIsGivenAndItsOptionsStayOffered() {
        val app = RuntimeEnvironment.getApplication()
        startApp()
        UserMessagingPlatform.consentRequired = true

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val ads = GlobalContext.get().get<MultiAdsManager>()
        assertFalse(ads.isInterstitialReady())
        activity.showConsentForm()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ads.isInterstitialReady())
        // Settings offers the privacy options form while it is required
        assertTrue(ads.isConsentRequired())
    }
}
