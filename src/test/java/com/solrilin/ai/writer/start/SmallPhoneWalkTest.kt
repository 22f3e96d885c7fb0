/*
 * Walks the app on a small phone with native graphics, so views have real sizes and positions,
 * from SplashActivity through onboarding into MainActivity, checking the destination after each
 * step. tap sends real down and up MotionEvents to the window root at a control's centre, then
 * checks that the press reached the control or a parent of it. assertShownWhole checks that every
 * clickable view under a container lies inside the root view. find and byId look only at shown
 * views, and byId fails with the id's resource name. The AI server stub runs only around the
 * generate step.
 */
package com.solrilin.ai.writer.start

import aiserver.AiServerStub
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.navHost
import com.solrilin.ai.writer.nextStarted
import com.solrilin.ai.writer.prepareHost
import com.solrilin.ai.writer.runLooperUntil
import com.solrilin.ai.writer.ui.onboarding.Onboarding1Activity
import com.solrilin.ai.writer.ui.splash.SplashActivity
import java.net.URI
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.AppRemoteConfig
import unnamed.ServerConfig

/**
 * The app on a phone of 360 by 740 dp, followed by touch from the launcher: onboarding, Home and its
 * features, the prompt templates, History, a writing result and its report dialog, Settings. Each
 * tap lands at the middle of a control, which must have a size, lie on the screen, not be covered
 * and take the touch.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication::class, qualifiers = "w360dp-h740dp-xhdpi")
class SmallPhoneWalkTest {
    @After
    fun tearDown() = stopKoin()

    /**
     * Runs the looper for 300 ms in 100 ms steps; done never becomes true, so it always uses the
     * whole time.
     */
    private fun settle() = runLooperUntil(300, Duration.ofMillis(100)) { false }

    /**
     * True if this view or any descendant is pressed, so a press landing on an inner child of the
     * control still counts.
     */
    private fun View.hasPressed(): Boolean =
        isPressed || this is ViewGroup && (0 until childCount).any { getChildAt(it).hasPressed() }

    /** A finger down and up at the middle of [control], on the window that shows it. */
    private fun tap(control: View, name: String = control.resources.getResourceEntryName(control.id)) {
        assertTrue("$name is not shown", control.isShown)
        assertTrue("$name is ${control.width}x${control.height} px", control.width > 0 && control.height > 0)
        val at = IntArray(2).also { control.getLocationInWindow(it) }
        // The centre in window coordinates: a 100x40 px control at (20, 300) is tapped at (70,
        // 320).
        val x = at[0] + control.width / 2; val y = at[1] + control.height / 2
        val seen = Rect()
        // getGlobalVisibleRect is false when no part is visible, and the centre must also fall in
        // the visible part, so a control whose middle is clipped fails.
        assertTrue("$name is off the screen", control.getGlobalVisibleRect(seen) && seen.contains(x, y))
        // Events go to the root, as a real touch would, so a view lying over the control gets the
        // first chance to take them.
        val root = control.rootView
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        // The finger stays down for 200 ms of looper time, because inside a scrolling parent the
        // pressed state is set only after the tap timeout.
        runLooperUntil(0, Duration.ofMillis(200)) { false }
        // The control, a view in it or the parent that takes its clicks is pressed, not a view on top
        var reached = control.hasPressed()
        // Otherwise climbs the parents up to, but not including, the root, since a clickable
        // parent wrapping the control is pressed instead of it.
        var parent = control.parent as? View
        while (!reached && parent != null && parent !== root) { reached = parent.isPressed; parent = parent.parent as? View }
        // The up comes 250 ms after the down, within the long-press timeout, so it counts as a
        // tap.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        settle()
        // Asserted only after the up and settle, so the gesture is complete before the test can
        // stop.
        assertTrue("$name is covered: the touch went elsewhere", reached)
    }

    /** Each shown control under [view] has a size and lies whole on the screen. */
    private fun assertShownWhole(view: View, name: String) {
        // The root view's bounds, in the same window coordinates that getLocationInWindow gives.
        val screen = Rect(0, 0, view.rootView.width, view.rootView.height)
        fun check(v: View) {
            // A hidden view is skipped together with everything under it.
            if (!v.isShown) return
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            // Only views with click listeners are checked, and each one must lie fully inside the
            // root.
            if (v.hasOnClickListeners()) assertTrue("a control of $name is ${v.width}x${v.height} px at ${at.toList()}",
                v.width > 0 && v.height > 0 && screen.contains(Rect(at[0], at[1], at[0] + v.width, at[1] + v.height)))
            if (v is ViewGroup) (0 until v.childCount).forEach { check(v.getChildAt(it)) }
        }
        check(view)
    }

    private fun View.find(match: (View) -> Boolean): View? = when {
        // A hidden match is not returned, and nothing under a hidden view is shown, so a hidden
        // subtree yields null.
        match(this) && isShown -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(match) }
        else -> null
    }

    /**
     * error throws IllegalStateException naming the id's entry name.
     */
    private fun View.byId(id: Int) = find { it.id == id } ?: error("no ${resources.getResourceEntryName(id)} shown")

    @Test
    fun eachControlOnTheWayInIsOnTheScreenAndTakesItsTap() {
        val app = RuntimeEnvironment.getApplication()
        prepareHost(app)
        AppRemoteConfig.adsConfigsPair.second = ""
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The intent the splash started is used to build the onboarding screen.
        val started = nextStarted(app)
        val onboarding = Robolectric.buildActivity(Onboarding1Activity::class.java, started).setup().get()
        // Four taps on the action: three reach the last of the four pages, and the fourth finishes
        // the screen.
        repeat(4) { tap(onboarding.window.decorView.byId(R.id.tvAction)) }
        assertTrue(onboarding.isFinishing)
        // The onboarding result is handed to the splash by hand, with the started intent as its
        // request; the splash then starts MainActivity, whose intent is taken next.
        shadowOf(splash.get()).receiveResult(started, shadowOf(onboarding).resultCode, Intent())
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(app)).setup().get()
        splash.pause().stop().destroy()
        settle()
        val screen = main.window.decorView
        // The current destination's id; the !! fails if the graph has none.
        fun at() = main.navHost().navController.currentDestination!!.id

        // Home: each feature, the prompt templates, then History and back
        val features = screen.byId(R.id.rcvFeatureHorizontalOption) as RecyclerView
        // Visits the chips from last to first and then index 0 once more, so the last tap is on
        // the first feature; with 3 items the order is 2, 1, 0, 0.
        for (i in (0 until features.adapter!!.itemCount).reversed() + 0) {
            // Scrolling first makes the item laid out, since findViewHolderForAdapterPosition
            // returns null for an item that is not.
            features.scrollToPosition(i); settle()
            val chip = features.findViewHolderForAdapterPosition(i)!!.itemView
            val title = chip.findViewById<TextView>(R.id.tvFeatureTitle)!!.text.toString()
            tap(chip, title)
            // After each chip, that feature's action view must show all its controls whole.
            assertShownWhole(screen.byId(R.id.featureActionView), "$title's actions")
        }
        tap(screen.byId(R.id.llChoosePrompt))
        assertEquals(R.id.promptTemplateFragment, at())
        // The first child of the templates list is itself the TextView that gets tapped.
        val template = (screen.byId(R.id.rcvPromptTemplate) as RecyclerView).getChildAt(0) as TextView
        tap(template, "a prompt template")
        assertEquals(R.id.featureHomeFragment, at())
        // Choosing a template returns to Home with its text in the input.
        assertEquals(template.text.toString(), (screen.byId(R.id.edtInput) as TextView).text.toString())
        tap(screen.byId(R.id.ivClear))
        tap(screen.byId(R.id.ic_history))
        assertEquals(R.id.historyFragment, at())
        // Child 1 of the category list is its second laid-out item.
        tap(screen.byId(R.id.rcv_category_history_container).let { (it as RecyclerView).getChildAt(1) }, "a history category")
        tap(screen.byId(R.id.ic_left))
        assertEquals(R.id.featureHomeFragment, at())

        // A topic typed, Generate: the writing result, its actions and the report dialog
        val server = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!, URI(ServerConfig.baseUrl()).port).start()
        try {
            (screen.byId(R.id.edtInput) as TextView).text = "the history of the sea"
            tap(screen.byId(R.id.btnAction))
            // Waits up to 20 s for both the writing screen and a shown report icon;
            // runLooperUntil's result is asserted, so a timeout fails here.
            assertTrue(runLooperUntil(20_000, Duration.ofMillis(100)) { at() == R.id.writingFragment && screen.find { it.id == R.id.ivReport } != null })
            assertShownWhole(screen.byId(R.id.resultView), "the result")
            assertShownWhole(screen.byId(R.id.actionView), "the result's actions")
            tap(screen.byId(R.id.ivReport))
            // The report dialog has a window of its own, so its controls are searched from that
            // window's decor view.
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            // Cancel is found by its text with the package's top-level find.
            tap(find(dialog, main.getString(R.string.cancel))!!, "Cancel")
        } finally {
            server.stop()
        }
        // After the dialog closes, the back icon must return to Home.
        tap(screen.byId(R.id.imgBack))
        assertEquals(R.id.featureHomeFragment, at())
        // The tapped view has the same id as the Settings destination, and the tap must navigate
        // there.
        tap(screen.byId(R.id.settingFragment))
        assertEquals(R.id.settingFragment, at())
    }
}
