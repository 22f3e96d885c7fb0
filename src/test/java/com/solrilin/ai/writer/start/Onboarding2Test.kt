/*
 * Drives Onboarding2Activity's demo through its binding. The first prompt starts preselected; the
 * test then chooses the second option, taps Generate and finally taps Get started. The screen
 * changes over time, so wait moves the main looper's clock forward by a set amount rather than
 * only draining ready tasks. The 5 s and 1.5 s waits assume the prompt and the result are finished
 * within those times.
 */
package com.solrilin.ai.writer.start

import android.app.Activity
import android.os.Looper
import android.view.View
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ui.onboarding.Onboarding2Activity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The prompt demo of onboarding: a chosen prompt is typed into the input, Generate loads and then
 * shows that prompt's result, and Get started closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class Onboarding2Test {
    // Each test's MainApplication starts Koin again.
    @After
    fun tearDown() = stopKoin()

    @Test
    fun generateShowsTheChosenPromptAndItsResult() {
        // Done before the activity is built, so Firebase Sessions, started with the app, gets a
        // binder that accepts its messages.
        bindFirebaseSessionsService(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Onboarding2Activity::class.java).setup().get()
        val binding = activity.viewbinding
        fun wait(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        // Five seconds lets the first prompt finish appearing before its text is compared.
        wait(5_000)
        assertEquals(activity.getString(R.string.write_an_essay_on_causes_of_global_warming), binding.tvWriteInput.text.toString())

        // Choosing the second option replaces the input with that option's prompt.
        binding.llOptionSecond.performClick()
        wait(5_000)
        val prompt = activity.getString(R.string.write_an_email_to_ask_my_boss_for_a_pay_raise)
        assertEquals(prompt, binding.tvWriteInput.text.toString())

        // Checked right after the click, before any looper time passes: progress label, spinner
        // shown, and the button disabled so a second tap cannot start again.
        binding.llGenerate.performClick()
        assertEquals(activity.getString(R.string.progressing), binding.tvAction.text.toString())
        assertEquals(View.VISIBLE, binding.icLoading.visibility)
        assertFalse(binding.llGenerate.isEnabled)

        // After 1.5 s the result has replaced the loading state, and the option group is hidden.
        wait(1_500)
        assertEquals(View.VISIBLE, binding.tvResult.visibility)
        assertEquals(activity.getString(R.string.ob2_result_second_option), binding.tvResult.text.toString())
        assertEquals(prompt, binding.tvWriteInput.text.toString())
        assertEquals(View.GONE, binding.groupOption.visibility)
        assertEquals(View.GONE, binding.icLoading.visibility)
        // The same button now reads Get started, and its next click finishes the activity.
        assertEquals(activity.getString(R.string.get_started), binding.tvAction.text.toString())
        assertFalse(activity.isFinishing)

        binding.llGenerate.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
