/*
 * Runs the real History screen inside an activity, with the app's own dependency setup and its
 * database, and checks what a user sees. openHistory builds the activity, adds a NavHostFragment
 * and gives it a graph that starts at HistoryFragment and has its four actions. Each test saves
 * entries through the same use case the screen uses, opens the screen, clicks views, and waits for
 * the list, the toasts or the navigation. Dependency setup is stopped after each test and the
 * tables are cleared before each one, so no test sees another's data.
 */
package com.solrilin.ai.writer.history

import com.solrilin.ai.writer.runLooperUntil
import com.solrilin.ai.writer.waitFor
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.history.HistoryFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.HistoryUseCase

/** A feature screen of the test's nav graph: it only holds the arguments it was opened with. */
class FeatureScreen : Fragment()

/**
 * The History screen as the app builds it (Koin modules under MainApplication, its Room database),
 * in a plain activity whose NavHostFragment holds a graph with the screen's actions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class, qualifiers = "w411dp-h2400dp")
class HistoryScreenTest {
    /**
     * Read through getters on each access, since each test's application starts its own dependency
     * setup.
     */
    private val app get() = MainApplication.getInstance()
    /**
     * Resolves the same use case instance the screen gets, so saved entries reach the screen's
     * data.
     */
    private val histories get() = GlobalContext.get().get<HistoryUseCase>()
    private lateinit var controller: ActivityController<FragmentActivity>
    private lateinit var navController: NavController

    @Before
    fun setUp() {
        // Under Robolectric, Firebase Sessions' service binding gives a Messenger with no target, and
        // its background sends throw; with no handler of the test's, Crashlytics ends the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        // Room does not allow clearAllTables on the main thread, hence the IO dispatcher; the
        // tests start with no history rows.
        runBlocking(Dispatchers.IO) { AiWriterDatabase.getDatabase(app).clearAllTables() }
    }

    @After
    fun tearDown() {
        // Only tests that called openHistory have a controller to shut down.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // The next test's application starts dependency setup again, which fails if the old one is
        // still running.
        stopKoin()
    }

    private fun save(endpoint: Endpoint, input: String): Long = histories.saveEntry(endpoint, input)


    private fun openHistory(): FragmentActivity {
        controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme is set before setup creates the activity, so the screen's layouts inflate with
        // the app's theme attributes.
        controller.get().setTheme(R.style.Theme_App)
        val activity = controller.setup().get()
        val host = NavHostFragment()
        // commitNow makes the host's navController usable at once; the primary navigation flag
        // sends Back to the host.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        navController = host.navController
        // Every destination besides History is a FeatureScreen, so a navigation can be checked by
        // destination id and arguments.
        navController.graph = navController.createGraph(startDestination = R.id.historyFragment) {
            fragment<HistoryFragment>(R.id.historyFragment) {
                action(R.id.action_historyFragment_to_writingFragment) { destinationId = R.id.writingFragment }
                action(R.id.action_historyFragment_to_rephraseFragment) { destinationId = R.id.rephraseFragment }
                action(R.id.action_historyFragment_to_emailFragment) { destinationId = R.id.emailFragment }
                action(R.id.action_historyFragment_to_expandShortenFragment) { destinationId = R.id.expandShortenFragment }
            }
            fragment<FeatureScreen>(R.id.writingFragment)
            fragment<FeatureScreen>(R.id.rephraseFragment)
            fragment<FeatureScreen>(R.id.emailFragment)
            fragment<FeatureScreen>(R.id.expandShortenFragment)
        }
        return activity
    }

    private fun FragmentActivity.list() = findViewById<RecyclerView>(R.id.rcv_history)!!

    /** The questions of the history rows on screen, below the category row. */
    private fun FragmentActivity.shownQuestions(): List<String> {
        val list = list()
        // Starts at 1, skipping the category row at position 0. Rows not laid out give no holder
        // and drop out, so the tall screen in the config keeps every row in view.
        return (1 until (list.adapter?.itemCount ?: 0)).mapNotNull { position ->
            list.findViewHolderForAdapterPosition(position)?.itemView
                ?.findViewById<TextView>(R.id.tv_question)?.text?.toString()
        }
    }

    @Test
    fun selectingTwoAndDeletingThroughTheScreenShowsTheNoticeAndLeavesTheOthers() {
        (1..5).forEach { save(Endpoint.WRITING, "w$it") }
        val activity = openHistory()
        waitFor("the list") { activity.shownQuestions() == listOf("w5", "w4", "w3", "w2", "w1") }

        // The header's "Select", then the check boxes of the second and fourth rows.
        activity.findViewById<TextView>(R.id.tv_right)!!.performClick()
        waitFor("the check boxes") { activity.list().findViewHolderForAdapterPosition(4)?.itemView?.findViewById<CheckBox>(R.id.check_box) != null }
        // Adapter positions count the category row, so 2 and 4 are w4 and w2.
        listOf(2, 4).forEach { position ->
            activity.list().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<CheckBox>(R.id.check_box)!!.performClick()
        }

        // MainActivity's edit bar sends the delete request.
        activity.supportFragmentManager.setFragmentResult("PARENT_ACT_TO_HISTORY_DELETE_REQUEST_KEY", Bundle())
        waitFor("the reloaded list") { activity.shownQuestions() == listOf("w5", "w3", "w1") }
        assertEquals(app.getString(R.string.delete_successfully), ShadowToast.getTextOfLatestToast())
        // After a delete the header goes back to its "Select" text, so selection mode has ended.
        assertEquals(app.getString(R.string.select), activity.findViewById<TextView>(R.id.tv_right)!!.text.toString())
        val stored = runBlocking(Dispatchers.IO) { histories.getHistories(0, 10, null) }
        assertEquals(listOf("w5", "w3", "w1"), stored.map { it.paragraphInput })
    }

    @Test
    fun aTapOnAnEntryOpensItsFeatureScreenWithThatEntry() {
        save(Endpoint.WRITING, "w1")
        val email = save(Endpoint.EMAIL, "m1")
        val activity = openHistory()
        waitFor("the list") { activity.shownQuestions() == listOf("m1", "w1") }

        // Position 1 is the newest entry, m1, saved with EMAIL, so its tap should lead to the
        // email screen.
        activity.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("the email screen") { navController.currentDestination?.id == R.id.emailFragment }
        val arguments = navController.currentBackStackEntry!!.arguments!!
        // The argument holds the id that saveEntry returned for that entry.
        assertEquals(email, arguments.getLong(HistoryFragment.KEY_BUNDLE_HISTORY_TO_EMAIL))
    }

    @Test
    fun aReturnFromAnEntryKeepsThePickedCategory() {
        save(Endpoint.WRITING, "w1")
        save(Endpoint.EMAIL, "m1")
        val activity = openHistory()
        waitFor("the list") { activity.shownQuestions() == listOf("m1", "w1") }

        // The row's Email category, its entry, then Back to History.
        val categories = activity.findViewById<RecyclerView>(R.id.rcv_category_history_container)!!
        // Position 4 is the Email chip; scrolling first lets the row lay it out so a holder exists
        // to click.
        categories.scrollToPosition(4)
        waitFor("the Email category") { categories.findViewHolderForAdapterPosition(4) != null }
        categories.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        waitFor("the email entries") { activity.shownQuestions() == listOf("m1") }
        activity.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor("the email screen") { navController.currentDestination?.id == R.id.emailFragment }
        navController.popBackStack()
        waitFor("the list again") { activity.shownQuestions().isNotEmpty() }
        // With a condition that never holds, this keeps the looper running for its 2000 limit, so
        // any late reload can replace the list before the check.
        runLooperUntil(2_000) { false }
        assertEquals(listOf("m1"), activity.shownQuestions())
    }
}
