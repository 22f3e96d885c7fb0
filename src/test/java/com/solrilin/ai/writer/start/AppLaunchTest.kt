package com.solrilin.ai.writer.start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class AppLaunchTest {
    @After
    fun tearDown() = stopKoin()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() && view.isShown })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun home() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("== MainActivity: ${texts(main.get().window.decorView)}")
    }
}
