package com.solrilin.ai.writer.features

import aiserver.AiServerStub
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.databinding.FragmentWritingBinding
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.logic.connectNetwork
import com.solrilin.ai.writer.ui.writing.WritingFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.koin.core.context.stopKoin
import com.solrilin.ai.writer.start.bindFirebaseSessionsService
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
import unnamed.ServerConfig

/** A plain host for the feature screens under the app's theme. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_App)
        super.onCreate(savedInstanceState)
    }
}

/**
 * The feature screens as the app's Koin modules join them, against the AI server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class FeatureScreensTest {
    private lateinit var server: AiServerStub

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        bindFirebaseSessionsService(app)
        // Crashlytics ends the process on an uncaught exception: report it instead
        Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}: $e") }
        applyRemoteConfigDefaults(app)
        server = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!, java.net.URI(ServerConfig.baseUrl()).port).start()
        connectNetwork(app)
    }

    @After
    fun tearDown() {
        server.stop()
        stopKoin()
    }

    private fun <F : Fragment> host(fragment: F, args: Bundle = Bundle()): F {
        fragment.arguments = args
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    private fun historyCount() = runBlocking(Dispatchers.IO) {
        AiWriterDatabase.getDatabase(RuntimeEnvironment.getApplication()).historyDao().getHistoriesByFeatureType(100, 0, null).size
    }

    @Test
    fun writingOnATopicShowsAResultBuiltFromItAndSavesOneHistoryEntry() {
        val fragment = host(WritingFragment())
        val binding = fragment.getViewbinding() as FragmentWritingBinding
        binding.resultView.setUserInputContent("the sea")
        binding.actionView.listener!!.onGenerateClick()
        waitFor("result") { binding.resultView.getResultContent().isNotEmpty() }
        assertTrue(binding.resultView.getResultContent(), binding.resultView.getResultContent().contains("sea", true))
        assertEquals(1, historyCount())
    }
}
