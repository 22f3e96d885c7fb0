package com.solrilin.ai.writer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.logic.connectNetwork
import com.solrilin.ai.writer.start.bindFirebaseSessionsService
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app's services as the tests under MainApplication need them. */
fun startApp(): MainApplication {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    bindFirebaseSessionsService(app)
    // Crashlytics ends the process on an uncaught exception: report it instead
    Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}: $e") }
    applyRemoteConfigDefaults(app)
    connectNetwork(app)
    return app
}

/** Runs the main looper, its clock moved on by [tick] each round, until [done] holds or the time is up; tells which. */
fun runLooperUntil(timeoutMillis: Long = 20_000, tick: Duration = Duration.ZERO, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(tick)
        if (done()) return true
        if (System.currentTimeMillis() >= deadline) return false
        Thread.sleep(10)
    }
}

/** As [runLooperUntil], failing the test when [condition] doesn't come to hold. */
fun waitFor(what: String, timeoutMillis: Long = 20_000, tick: Duration = Duration.ZERO, condition: () -> Boolean) =
    check(runLooperUntil(timeoutMillis, tick, condition)) { "timed out waiting for $what" }

/** The texts of the shown TextViews under [view]. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() && view.isShown })
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The main screen's navigation host. */
fun MainActivity.navHost() = supportFragmentManager.findFragmentById(R.id.main_container) as NavHostFragment
