/*
 * Runs a four-page onboarding pager whose pages and texts both come from onBoardingItems.
 * ScreenSlidePagerAdapter draws each page, and the page-change callback copies that page's
 * description and action text into the shared views. Tapping anywhere on the root moves to the
 * next page. A tap on the last page logs the whole seconds spent since setupView, returns
 * RESULT_OK and finishes. Back steps to the previous page and is always consumed, so it never
 * leaves this screen.
 */
package com.solrilin.ai.writer.ui.onboarding

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.BaseActivity
import com.solrilin.ai.writer.databinding.ActivityOnboarding1Binding
import com.solrilin.ai.writer.models.OnboardingItem
import java.util.concurrent.TimeUnit
import unnamed.AnalyticsLogger
import unnamed.applyWindowInsets
import unnamed.setStatusBarColor

class Onboarding1Activity :
    BaseActivity<ActivityOnboarding1Binding>(ActivityOnboarding1Binding::class.java) {
    /**
     * Set once in setupView and read only when the final tap computes the time spent.
     */
    private var currentTimeMillis: Long = 0

    /**
     * Array order is page order. Only the first page uses get_started as its action text, and the
     * others use continue_str.
     */
    private val onBoardingItems = arrayOf(
        OnboardingItem(
            R.string.ai_writer,
            R.string.get_started,
            R.drawable.bg_ob1_first
        ),
        OnboardingItem(
            R.string.academic_writing,
            R.string.continue_str,
            R.drawable.bg_ob1_second
        ),
        OnboardingItem(
            R.string.paraphrase,
            R.string.continue_str,
            R.drawable.bg_ob1_third
        ),
        OnboardingItem(
            R.string.expand_shorten,
            R.string.continue_str,
            R.drawable.bg_ob1_four
        )
    )

    /**
     * Purchase state has no effect on this screen.
     */
    override fun hasPurchases(isPremium: Boolean) {
    }

    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // A position outside the array is ignored, and the current texts stay as they are.
            val item = onBoardingItems.getOrNull(position) ?: return
            onPage(item)
        }
    }

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            viewbinding.viewPager.apply {
                // On page 0 the press is still consumed and nothing happens.
                if (currentItem != 0) setCurrentItem(currentItem - 1, true)
            }
        }
    }

    private fun onPage(item: OnboardingItem) {
        viewbinding.apply {
            tvOnboardingDescription.setText(item.textDescriptionId)
            tvAction.setText(item.textActionId)
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        super.setupView(savedInstanceState)
        // Passing the activity as lifecycle owner removes the callback automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        currentTimeMillis = System.currentTimeMillis()

        viewbinding.apply {
            applyWindowInsets(root)
            setStatusBarColor(R.color.color_background_primary)

            viewPager.adapter =
                ScreenSlidePagerAdapter(this@Onboarding1Activity, onBoardingItems, ScreenSlidePagerType.ONBOARDING)
            viewPager.registerOnPageChangeCallback(onPageChangeCallback)

            // Tapping advances a page; on the last page the time spent is logged and the screen closes
            root.setOnClickListener {
                // For example, on index 3 nextItem is 4, which equals the size of 4, so the screen
                // finishes; on index 1 it moves to page 2.
                val nextItem = viewPager.currentItem + 1
                if (nextItem == onBoardingItems.size) {
                    // toSeconds truncates, so 12,900 ms is logged as "12".
                    AnalyticsLogger.logTimeSpent(
                        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - currentTimeMillis).toString()
                    )
                    setResult(RESULT_OK)
                    finish()
                } else viewbinding.viewPager.setCurrentItem(nextItem, true)
            }
        }
    }
}
