/*
 * Starts the whole app under MainApplication and checks three things from Home. A typed topic must
 * produce a result through a local AI server stub and save one history row. Back on Home must
 * finish the activity. A network loss must show the no-connection popup. home runs startApp, sets
 * up MainActivity, lets the looper run two seconds and prints the screen's texts. find and click
 * are top-level helpers that other tests in this package also use.
 */
package com.solrilin.ai.writer.start

import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.texts
import com.solrilin.ai.writer.startApp
import com.solrilin.ai.writer.runLooperUntil
import aiserver.AiServerStub
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.ui.dialogpopup.networkpopup.NoConnectionPopupDialogFragment
import com.solrilin.ai.writer.ui.homefeature.FeatureHomeFragment
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import unnamed.AppRemoteConfig
import unnamed.ServerConfig

/** The shown TextView under view whose text is text. */
fun find(view: View, text: String): View? = when {
    // Only a TextView whose whole text equals the argument and which is shown matches, so a hidden
    // copy of the same label is passed over.
    view is TextView && view.text?.toString() == text && view.isShown -> view
    // Searches depth first in child order and returns the first match, so a match inside an
    // earlier child wins over a later sibling.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
    else -> null
}

// Clicks the view or the nearest parent that takes clicks.
fun click(view: View) {
    // Climbs the parents while none has a click listener; if none does, the original view is
    // clicked anyway.
    var v: View? = view
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: view).performClick()
}

/**
 * The app in its host: MainApplication, then its screens as the user reaches them. Each test
 * prints what the screens it reaches show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class AppLaunchTest {
    /**
     * Cast so the application can go to code that takes a MainApplication.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @After
    fun tearDown() = stopKoin()

    /**
     * Passes the limit in milliseconds with a 100 ms step; the default limit is 20 seconds.
     */
    private fun runUntil(seconds: Long = 20, done: () -> Boolean) = runLooperUntil(seconds * 1000, Duration.ofMillis(100), done)

    private fun home(): ActivityController<MainActivity> {
        startApp()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also {
            // done is always false, so this always runs the looper for the full two seconds while
            // Home loads.
            runUntil(2) { false }
            println("== ${it.get().javaClass.simpleName}: ${texts(it.get().window.decorView)}")
        }
    }

    @Test
    fun homeGeneratesAWritingResultFromTheTypedTopicAndSavesIt() {
        // Applied first: the next line reads jwtParam and its secret with !!, which throws if they
        // are still null.
        applyRemoteConfigDefaults(app)
        // The stub listens on the port of the app's configured base URL, so the app's requests
        // reach it; the finally block stops it even when an assertion fails.
        val server = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!, URI(ServerConfig.baseUrl()).port).start()
        try {
            val activity = home().get()
            // The nav host's first child fragment must be Home; the cast fails the test otherwise.
            val homeFragment = activity.navHost().childFragmentManager.fragments.first() as FeatureHomeFragment
            assertTrue(texts(activity.window.decorView).containsAll(listOf("Essay", "Paraphrase", "Home", "Settings")))

            // The content is set on the binding's input directly, not typed key by key.
            homeFragment.getViewbinding()!!.featureInput.setContent("renewable energy")
            println("== typed: ${texts(activity.window.decorView)}")
            click(find(activity.window.decorView, "Generate")!!)
            // First waits up to 20 s for the writing screen, then up to 5 s for a text that names
            // the topic and runs past 40 characters, which separates a generated result from the
            // topic echoed back.
            runUntil { activity.navHost().navController.currentDestination?.id == R.id.writingFragment }
            runUntil(5) { texts(activity.window.decorView).any { it.contains("renewable energy", ignoreCase = true) && it.length > 40 } }
            println("== result: ${texts(activity.window.decorView)}")

            assertEquals(R.id.writingFragment, activity.navHost().navController.currentDestination?.id)
            assertTrue(texts(activity.window.decorView).any { it.contains("renewable energy", ignoreCase = true) && it.length > 40 })
            // Room does not allow queries on the main thread by default, so this runs on IO and
            // blocks until the result is back.
            val saved = runBlocking(Dispatchers.IO) { AiWriterDatabase.getDatabase(app).historyDao().getHistoriesByFeatureType(10, 0, null) }
            assertEquals(1, saved.size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun backOnHomeLeavesTheAppAndTheGraphKeepsHome() {
        val activity = home().get()
        // Back on the start destination is not taken by navigation, so the activity finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        // Finishing leaves the graph's current destination at Home.
        assertEquals(R.id.featureHomeFragment, activity.navHost().navController.currentDestination?.id)
    }

    @Test
    fun aNetworkDropShowsTheNoConnectionPopup() {
        val activity = home().get()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        // The shadow keeps every registered network callback; each one is told that the active
        // network was lost.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(manager.activeNetwork!!) }
        // The popup can appear only after posted work runs, so the looper runs up to two seconds
        // for it, and the assertion after it fails if it never appears.
        runUntil(2) { activity.supportFragmentManager.fragments.any { it is NoConnectionPopupDialogFragment } }
        assertTrue(activity.supportFragmentManager.fragments.any { it is NoConnectionPopupDialogFragment })
    }
}
