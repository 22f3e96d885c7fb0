/*
 * Walks Onboarding1Activity through its pages, reading ViewPager's current item, the description
 * and the action label after each step. Taps go to the binding's root view and Back goes to the
 * activity's back dispatcher. settle drains the main looper after each of them, so page changes
 * and text updates are finished before the checks.
 */
package com.solrilin.ai.writer.start

import android.app.Activity
import android.os.Looper
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ui.onboarding.Onboarding1Activity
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
 * The pages of the first onboarding: a tap moves one page on, Back one page back, and a tap on
 * the last page closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class Onboarding1Test {
    // Each test's MainApplication starts Koin again.
    @After
    fun tearDown() = stopKoin()

    @Test
    fun tapsAdvanceAndBackGoesBack() {
        // Done before the activity is built, since Firebase Sessions starts with the app and needs
        // a binder that accepts its messages.
        bindFirebaseSessionsService(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Onboarding1Activity::class.java).setup().get()
        val binding = activity.viewbinding
        fun settle() = shadowOf(Looper.getMainLooper()).idle()
        fun page() = binding.viewPager.currentItem
        fun description() = binding.tvOnboardingDescription.text.toString()
        settle()
        // Pages are indexed from 0; this screen has four, numbered 0 to 3.
        assertEquals(0, page())
        assertEquals(activity.getString(R.string.ai_writer), description())
        // The first page's action reads Get started; later pages read Continue.
        assertEquals(activity.getString(R.string.get_started), binding.tvAction.text.toString())

        binding.root.performClick(); settle()
        assertEquals(1, page())
        assertEquals(activity.getString(R.string.academic_writing), description())
        assertEquals(activity.getString(R.string.continue_str), binding.tvAction.text.toString())
        binding.root.performClick(); settle()
        assertEquals(2, page())
        assertEquals(activity.getString(R.string.paraphrase), description())

        // Back from page 2 goes to page 1 and does not leave the activity.
        activity.onBackPressedDispatcher.onBackPressed(); settle()
        assertEquals(1, page())
        assertEquals(activity.getString(R.string.academic_writing), description())
        // Two more Backs: the first reaches page 0, and the second is absorbed there instead of
        // finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed(); settle()
        activity.onBackPressedDispatcher.onBackPressed(); settle()
        assertEquals("Back on the first page stays", 0, page())
        assertFalse(activity.isFinishing)

        // From page 0, three taps reach the last page, index 3.
        repeat(3) { binding.root.performClick(); settle() }
        assertEquals(3, page())
        assertEquals(activity.getString(R.string.expand_shorten), description())
        // A tap on the last page finishes with RESULT_OK instead of moving on.
        binding.root.performClick(); settle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }
}
