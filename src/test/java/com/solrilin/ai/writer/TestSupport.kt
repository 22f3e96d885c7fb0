package com.solrilin.ai.writer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.logic.connectNetwork
import com.solrilin.ai.writer.start.bindFirebaseSessionsService
import com.solrilin.ai.writer.ui.splash.SplashActivity
import java.time.Duration
import java.util.concurrent.Executors
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import unnamed.AppRemoteConfig

/** Starts the app's services as the tests under MainApplication need them. */
fun startApp(): MainApplication {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    prepareHost(app)
    applyRemoteConfigDefaults(app)
    return app
}

/** The host as the app needs it: Firebase Sessions bound, uncaught exceptions reported, the device online. */
fun prepareHost(app: Application) {
    bindFirebaseSessionsService(app)
    // Crashlytics ends the process on an uncaught exception: report it instead
    Thread.setDefaultUncaughtExceptionHandler { t, e -> System.err.println("uncaught in ${t.name}: $e") }
    connectNetwork(app)
}

/** The next screen that the app starts, the main looper run until there is one. */
fun nextStarted(app: Application): Intent {
    var started: Intent? = null
    // Offline, the first-init gate posts after its ten-second timeout, in real time.
    waitFor("a started screen", 60_000, Duration.ofMillis(100)) { shadowOf(app).nextStartedActivity?.also { started = it } != null }
    return started!!
}

/**
 * The app as the launcher starts it on a first run, online, remote config left to the app:
 * Splash, its onboarding done (then [onboarded] runs), then the MainActivity that Splash starts;
 * Splash, finished, is then stopped and destroyed as the system does.
 */
fun launchFromSplash(onboarded: () -> Unit = {}): ActivityController<MainActivity> {
    val app = RuntimeEnvironment.getApplication()
    prepareHost(app)
    // A new process has read no remote config yet (Robolectric keeps the app's singletons between a class's tests)
    AppRemoteConfig.adsConfigsPair.second = ""
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
    shadowOf(splash.get()).receiveResult(nextStarted(app), Activity.RESULT_OK, Intent())
    onboarded()
    val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted(app)).setup()
    splash.pause().stop().destroy()
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** What an earlier fetch left activated on this device: [values] in Firebase's activate cache. */
fun activateRemoteConfig(app: Application, values: Map<String, String>) {
    val activated = ConfigCacheClient.getInstance(
        Executors.newSingleThreadExecutor(),
        ConfigStorageClient.getInstance(app, "frc_${app.getString(R.string.google_app_id)}_firebase_activate.json")
    ).put(ConfigContainer.newBuilder().replaceConfigsWith(values).build())
    runLooperUntil { activated.isComplete }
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
