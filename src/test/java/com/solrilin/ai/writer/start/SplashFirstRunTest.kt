package com.solrilin.ai.writer.start

import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.nextStarted
import com.solrilin.ai.writer.ui.onboarding.Onboarding1Activity
import com.solrilin.ai.writer.ui.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The launcher screen on a first run, offline: once remote config falls back to its defaults,
 * consent and loading run and the onboarding of the default pack opens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class SplashFirstRunTest {
    // Each test's MainApplication starts Koin again.
    @After
    fun tearDown() = stopKoin()

    @Test
    fun aFirstRunGoesThroughOnboardingToMainAndALaterOneStraightThere() {
        val app = RuntimeEnvironment.getApplication()
        bindFirebaseSessionsService(app)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()

        val onboarding = nextStarted(app)
        assertEquals(Onboarding1Activity::class.java.name, onboarding.component?.className)
        // onboarding done: Splash goes on (no prices here, so no store) to the main screen
        shadowOf(splash.get()).receiveResult(onboarding, android.app.Activity.RESULT_OK, android.content.Intent())
        assertEquals(MainActivity::class.java.name, nextStarted(app).component?.className)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(MainActivity::class.java.name, nextStarted(app).component?.className)
    }
}
