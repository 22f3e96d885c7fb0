/*
 * Runs the feature screens against a local AI server. Requests reach it through RecordingRelay,
 * which listens on the port of ServerConfig.baseUrl, forwards each request to the server and keeps
 * its body. A single screen sits in HostActivity, while flows that cross screens go through
 * MainActivity's navigation, where screen() waits until both the destination and the binding type
 * match. setUp starts the app, the server and the relay and empties the database; tearDown stops
 * them and Koin, so each test begins with no history and a fresh dependency graph. Assertions read
 * result text, recorded bodies, saved history entries and free-use counts.
 */
package com.solrilin.ai.writer.features

import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.startApp
import aiserver.AiServerStub
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.solvaza.library.managers.BaseSharePreference
import com.android.billingclient.api.ProductDetails
import co.solvaza.library.views.base.CommonBaseFragment
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.databinding.FragmentEmailBinding
import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.databinding.FragmentModificationPromptBinding
import com.solrilin.ai.writer.databinding.FragmentPromptTemplateBinding
import com.solrilin.ai.writer.databinding.FragmentWritingBinding
import com.solrilin.ai.writer.history.saveEntry
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.start.click
import com.solrilin.ai.writer.start.find
import com.solrilin.ai.writer.ui.direct_store.reward_ads.DirectStorePremiumRewardAdsActivity
import com.solrilin.ai.writer.ui.dialogpopup.reportpopup.ReportPopupDialogFragment
import com.solrilin.ai.writer.ui.expand_shorten.ExpandShortenFragment
import com.solrilin.ai.writer.ui.rephrase.ParaphraseFragment
import com.solrilin.ai.writer.ui.writing.WritingFragment
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.AppRemoteConfig
import unnamed.HistoryUseCase
import unnamed.ServerConfig
import unnamed.SkuDetailsHolder

/** A plain host for the feature screens under the app's theme. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so the views that the hosted fragments inflate
        // resolve the app's theme attributes.
        setTheme(R.style.Theme_App)
        super.onCreate(savedInstanceState)
    }
}

/** Sits at the app's server address, passes each request on to the stand-in and keeps its body. */
class RecordingRelay(port: Int, private val target: Int) {
    /**
     * Bodies are added on the server's handler thread and read on the test thread, so the list is
     * a concurrent one.
     */
    val bodies = CopyOnWriteArrayList<String>()
    /**
     * Binds to loopback on the port the app sends to; a backlog of 0 leaves the system default.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { ex ->
            ex.use {
                // The body is read once and kept, and the same bytes are then forwarded.
                val body = it.requestBody.readBytes().also { b -> bodies += String(b) }
                // Path and query stay as they were; only the host and port change.
                val conn = URI("http://127.0.0.1:$target${it.requestURI}").toURL().openConnection() as HttpURLConnection
                conn.requestMethod = it.requestMethod
                conn.doOutput = true
                // Only Authorization and Content-Type are copied, so the server still gets the
                // app's token and the body's media type.
                conn.setRequestProperty("Authorization", it.requestHeaders.getFirst("Authorization"))
                conn.setRequestProperty("Content-Type", it.requestHeaders.getFirst("Content-Type"))
                conn.outputStream.use { o -> o.write(body) }
                val code = conn.responseCode
                // For codes of 400 and above, HttpURLConnection gives the body through
                // errorStream, and inputStream would throw.
                val out = (if (code >= 400) conn.errorStream else conn.inputStream).readBytes()
                // The length comes from the bytes read, so the app gets the server's code and body
                // unchanged.
                it.sendResponseHeaders(code, out.size.toLong())
                it.responseBody.write(out)
            }
        }
        start()
    }

    /**
     * A delay of 0 stops the server at once, without waiting for open exchanges.
     */
    fun stop() = server.stop(0)
}

/**
 * The feature screens as the app's Koin modules join them, against the AI server stand-in: alone
 * in a plain host, or reached through the main screen's navigation where a job crosses screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class FeatureScreensTest {
    private lateinit var server: AiServerStub
    private lateinit var relay: RecordingRelay
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @Before
    fun setUp() {
        startApp()
        // The server gets the jwtParam secret that the app signs its tokens with, so the two agree
        // on every request.
        server = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!).start()
        // The relay takes the app's configured port and forwards to the server's own port, so the
        // app's URLs need no change.
        relay = RecordingRelay(URI(ServerConfig.baseUrl()).port, server.port)
        // The database outlives one test's app: each test starts with no history
        runBlocking(Dispatchers.IO) { AiWriterDatabase.getDatabase(app).clearAllTables() }
    }

    private companion object {
        /**
         * Used by the email flow: the letter must open with Dear and this receiver, and a
         * regenerate must bring both texts back to home.
         */
        const val RECEIVER = "Dr. Lindqvist"
        const val DESCRIPTION = "I would like to move our Tuesday appointment to next Monday morning"
    }

    @After
    fun tearDown() {
        relay.stop()
        server.stop()
        stopKoin()
    }

    /**
     * Each call builds a new HostActivity and adds the fragment with commitNow, so its view exists
     * on return. The arguments are set before the fragment is added, while the fragment can still
     * take them.
     */
    private fun <F : Fragment> host(fragment: F, args: Bundle = Bundle()): F {
        fragment.arguments = args
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /**
     * Each call moves the looper clock 50 ms, letting short delays and posted work run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Every round moves the looper clock 50 ms while real time passes for the network call.
     */
    private fun waitFor(what: String, done: () -> Boolean) = com.solrilin.ai.writer.waitFor(what, tick = Duration.ofMillis(50), condition = done)

    private fun histories() = runBlocking(Dispatchers.IO) {
        // Reads up to 100 entries from the start of the history.
        AiWriterDatabase.getDatabase(app).historyDao().getHistoriesByFeatureType(100, 0, null)
    }

    /**
     * Counts runs of non-whitespace: " a b " splits into "", "a", "b", "", which gives 2.
     */
    private fun words(text: String) = text.split(Regex("\\s+")).count { it.isNotEmpty() }

    // The main screen, and the screen its navigation shows now.
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private inline fun <reified B> MainActivity.screen(id: Int): B {
        // The primary navigation fragment is the one being shown; a fragment that isn't a
        // CommonBaseFragment gives null.
        val binding = { (navHost().childFragmentManager.primaryNavigationFragment as? CommonBaseFragment<*>)?.getViewbinding() }
        waitFor("screen ${resources.getResourceEntryName(id)}") {
            // Waiting on both conditions keeps a test from reading the previous screen's binding.
            navHost().navController.currentDestination?.id == id && binding() is B
        }
        return binding() as B
    }

    @Test
    fun writingOnATopicShowsAResultBuiltFromItAndSavesOneHistoryEntry() {
        val fragment = host(WritingFragment())
        val binding = fragment.getViewbinding()!!
        binding.resultView.setUserInputContent("the sea")
        binding.actionView.listener!!.onGenerateClick()
        waitFor("result") { binding.resultView.getResultContent().isNotEmpty() }
        // The result must mention the topic, with case ignored, and one generate must save exactly
        // one entry.
        assertTrue(binding.resultView.getResultContent(), binding.resultView.getResultContent().contains("sea", true))
        assertEquals(1, histories().size)
    }

    @Test
    fun paraphraseWithAChosenToneSendsThatTone() {
        // The tone comes in the arguments under this key; the request body must then carry Tone:
        // Friendly.
        val fragment = host(ParaphraseFragment(), Bundle().apply { putString("KEY_BUNDLE_TONE_FOR_FEATURE", "Friendly") })
        val binding = fragment.getViewbinding()!!
        binding.resultView.setUserInputContent("I need a quick answer")
        binding.actionView.listener!!.onRephraseClick()
        waitFor("result") { binding.resultView.getResultContent().isNotEmpty() }
        // The exact text asserted is the server's reply to this input.
        assertEquals("I require a fast answer", binding.resultView.getResultContent())
        // single() also proves that exactly one request went out.
        assertTrue(relay.bodies.single(), relay.bodies.single().contains("Tone: Friendly"))
    }

    @Test
    fun expandThenShortenOfOneTextGiveALongerThenAShorterText() {
        val input = "Solar panels on the roof turn sunlight into power for the whole house"
        val fragment = host(ExpandShortenFragment())
        val binding = fragment.getViewbinding()!!
        binding.resultView.setUserInputContent(input)
        binding.actionView.listener!!.onExpandClick()
        waitFor("expanded") { binding.resultView.getResultContent().isNotEmpty() }
        val expanded = binding.resultView.getResultContent()
        binding.actionView.listener!!.onShortenClick()
        // The second result is read only once it differs from the first; waiting for non-empty
        // text would pass at once, since the expanded text is still shown.
        waitFor("shortened") { binding.resultView.getResultContent() != expanded }
        val shortened = binding.resultView.getResultContent()
        // The input has 13 words. Expand must give more than that, shorten fewer than that, and
        // the two actions save two entries.
        assertTrue(expanded, words(expanded) > words(input))
        assertTrue(shortened, words(shortened) < words(input))
        assertEquals(2, histories().size)
    }

    // Home, Email, a receiver and a description typed, Compose email: the email screen with its letter.
    private fun MainActivity.composeEmail(): FragmentEmailBinding {
        val home = screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        // Email sits further along the horizontal list; scrolling to position 3 binds its row, so
        // find can reach it.
        home.rcvFeatureHorizontalOption.scrollToPosition(3)
        idle()
        click(find(home.rcvFeatureHorizontalOption, app.getString(R.string.email))!!)
        idle()
        home.receiverEmailInput.setContent(RECEIVER)
        home.contentEmailInput.setContent(DESCRIPTION)
        // Composing leaves home for the email screen, where the letter is awaited below.
        home.featureActionView.listener!!.onComposeEmailClick()
        val email = screen<FragmentEmailBinding>(R.id.emailFragment)
        waitFor("email") { email.resultView.getResultContent().isNotEmpty() }
        return email
    }

    private fun FragmentFeatureHomeBinding.emailInputs() = receiverEmailInput.getContent() to contentEmailInput.getContent()

    @Test
    fun anEmailIsAddressedToItsReceiverAndRegenerateReturnsToHomesTwoInputsAsTheyWere() {
        val activity = main()
        val email = activity.composeEmail()
        assertTrue(email.resultView.getResultContent(), email.resultView.getResultContent().startsWith("Dear $RECEIVER,"))
        // The email screen's action button regenerates: it goes back to home, where both fields
        // must hold what was typed.
        email.btnAction.performClick()
        val home = activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        idle()
        assertEquals(RECEIVER to DESCRIPTION, home.emailInputs())
    }

    @Test
    fun regenerateAtTheLimitOpensTheNamedOfferWithTheEmailKeptOnHome() {
        // One free use a day with rewarded ads on. Composing the email spends that one use, so the
        // regenerate is at the limit.
        AppRemoteConfig.dailyFreeUsageConfigPair.second = """{"dailyFreeUsageNumber": 1, "isDailyReset": true}"""
        AppRemoteConfig.dailyRewardedAdsConfigPair.second = """{"isDisplayRewardedAds": true, "dailyReward": 3, "freeUsage": 2}"""
        val activity = main()
        activity.composeEmail().btnAction.performClick()
        val home = activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        val offer = DirectStorePremiumRewardAdsActivity::class.java.name
        // nextStartedActivity removes one intent per call, so the sequence drains them until null
        // while it looks for the offer.
        waitFor("offer") { generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component?.className == offer } }
        assertEquals(RECEIVER to DESCRIPTION, home.emailInputs())
        // The email input must still be shown on home, its texts kept, behind the offer.
        assertTrue(home.contentEmailInput.isShown)
    }

    @Test
    fun paraphraseChosenAfterModifyOnHomeShowsOnlyItsOwnButton() {
        val home = main().screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        // Modify is chosen first, then Paraphrase; each position is scrolled to so that its row is
        // bound before find looks for the title.
        mapOf(2 to R.string.modify, 1 to R.string.paraphrase).forEach { (position, title) ->
            home.rcvFeatureHorizontalOption.scrollToPosition(position)
            idle()
            click(find(home.rcvFeatureHorizontalOption, app.getString(title))!!)
            idle()
        }
        // After Paraphrase, the left and right buttons stay gone and only the single action button
        // shows.
        listOf(R.id.btnActionLeft, R.id.btnActionRight).forEach {
            assertEquals(View.GONE, home.featureActionView.findViewById<View>(it)!!.visibility)
        }
        assertTrue(home.featureActionView.findViewById<View>(R.id.btnAction)!!.isShown)
    }

    @Test
    fun choosingOptionsReturnsThemToTheScreenAndChangesTheNextRequest() {
        val activity = main()
        val home = activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        home.featureInput.setContent("renewable energy")
        home.featureActionView.listener!!.onGenerateClick()
        val writing = activity.screen<FragmentWritingBinding>(R.id.writingFragment)
        waitFor("first result") { writing.resultView.getResultContent().isNotEmpty() }
        val first = writing.resultView.getResultContent()

        writing.actionView.listener!!.onToneClick()
        val options = activity.screen<FragmentModificationPromptBinding>(R.id.modificationPromptFragment)
        val rows = options.rcvModificationOption
        // Friendly and Long are found on the first page; Narrative only after scrolling to the
        // last row.
        listOf("Friendly", "Long").forEach { click(find(rows, it)!!) }
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        idle()
        click(find(rows, "Narrative")!!)
        options.btnConfirm.performClick()

        val again = activity.screen<FragmentWritingBinding>(R.id.writingFragment)
        waitFor("second result") { again.resultView.getResultContent().let { it.isNotEmpty() && it != first } }
        val second = again.resultView.getResultContent()
        // The new request carries the chosen tone and approach, and Long must make the text longer
        // in words than the first.
        assertTrue(second, second.contains("friendly tone") && second.contains("narrative approach"))
        assertTrue(second, words(second) > words(first))
        assertEquals(2, histories().size)
    }

    @Test
    fun eachGenerateOnHomeAfterAReturnIsOneRequestOneEntryAndOneFreeUse() {
        val preference = GlobalContext.get().get<BaseSharePreference>()
        val activity = main()
        // This count must drop by one for each generate, so two rounds leave it at before minus 2.
        val before = DailyFreeUsageHelper.dailyFreeUsage(preference).usedUsage
        repeat(2) {
            val home = activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
            home.featureInput.setContent("renewable energy")
            home.featureActionView.listener!!.onGenerateClick()
            val writing = activity.screen<FragmentWritingBinding>(R.id.writingFragment)
            waitFor("result") { writing.resultView.getResultContent().isNotEmpty() }
            // Back returns to home for the next round; screen() at the top of the loop waits for
            // it.
            activity.onBackPressedDispatcher.onBackPressed()
        }
        activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        // Two rounds must give exactly two requests and two entries, so returning to home neither
        // sends nor saves again.
        assertEquals(2, relay.bodies.size)
        assertEquals(2, histories().size)
        assertEquals(before - 2, DailyFreeUsageHelper.dailyFreeUsage(preference).usedUsage)
    }

    @Test
    fun typingPastTheLimitOnHomeKeepsTheLimit() {
        val home = main().screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        val limit = EndpointConfigHelper.characterLimitWriting(isPremium = false)
        // Typing 200 characters past the limit must leave exactly limit characters, and the
        // counter must then read, for a limit of 500, 500/500.
        home.featureInput.setContent("a".repeat(limit + 200))
        assertEquals(limit, home.featureInput.getContent().length)
        assertEquals("$limit/$limit", home.featureInput.findViewById<android.widget.TextView>(R.id.tvCount)!!.text.toString())
    }

    @Test
    fun aChosenPromptTemplateFillsHomesInput() {
        val activity = main()
        val home = activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        click(home.featureInput.findViewById<View>(R.id.llChoosePrompt)!!)
        val templates = activity.screen<FragmentPromptTemplateBinding>(R.id.promptTemplateFragment)
        val rows: RecyclerView = templates.rcvPromptTemplate
        waitFor("templates") { rows.childCount > 0 }
        // The second row's text is what home's input must hold after the tap.
        val chosen = (rows.getChildAt(1) as android.widget.TextView).text.toString()
        rows.getChildAt(1).performClick()
        val back = activity.screen<FragmentFeatureHomeBinding>(R.id.featureHomeFragment)
        waitFor("input filled") { back.featureInput.getContent() == chosen }
    }

    @Test
    fun withNoFreeUsesLeftGenerateOpensTheRewardAdsOfferInsteadOfRequesting() {
        val fragment = host(WritingFragment())
        // The store's prices are loaded (with none the limit opens nothing) and no free use is left
        val product = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
            .newInstance("""{"productId":"premium","type":"subs","title":"Premium","name":"Premium","subscriptionOfferDetails":[]}""")
        app.billingManager.productDetailsLiveData.value = listOf(SkuDetailsHolder(product, null))
        // A reset at the current time leaves no free use, so generate must start the offer instead
        // of sending.
        DailyFreeUsageHelper.resetFreeUsage(GlobalContext.get().get<BaseSharePreference>(), System.currentTimeMillis())
        val binding = fragment.getViewbinding()!!
        binding.resultView.setUserInputContent("the sea")
        binding.actionView.listener!!.onGenerateClick()
        idle()
        val started = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(DirectStorePremiumRewardAdsActivity::class.java.name, started?.component?.className)
        // A real sleep gives any request that went out time to reach the relay before the body
        // list is checked for empty.
        Thread.sleep(200)
        idle()
        assertEquals(emptyList<String>(), relay.bodies)
        assertEquals(0, histories().size)
    }

    @Test
    fun aReportFromAResultShowsItsNotice() {
        // The saved entry's id, passed in the arguments, opens Paraphrase on that entry, and the
        // test waits for its result without pressing any button.
        val id = GlobalContext.get().get<HistoryUseCase>().saveEntry(Endpoint.REPHRASE, "I need a quick answer")
        val fragment = host(ParaphraseFragment(), Bundle().apply { putLong("KEY_BUNDLE_HISTORY_TO_REPHRASE", id) })
        val binding = fragment.getViewbinding()!!
        waitFor("result") { binding.resultView.getResultContent().isNotEmpty() }
        binding.resultView.findViewById<View>(R.id.ivReport)!!.performClick()
        idle()
        // Exactly one report dialog must be attached to the fragment.
        val dialog = fragment.childFragmentManager.fragments.filterIsInstance<ReportPopupDialogFragment>().single()
        dialog.requireView().findViewById<View>(R.id.viewContinue)!!.performClick()
        idle()
        // Continue in the dialog must end with the reported toast.
        assertEquals(app.getString(R.string.reported), ShadowToast.getTextOfLatestToast())
    }
}
