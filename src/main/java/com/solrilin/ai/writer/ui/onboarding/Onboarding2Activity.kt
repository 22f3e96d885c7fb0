/*
 * Runs a simulated writing demo during onboarding: the user picks one of four sample prompts, taps
 * generate, sees a loading animation for a fixed delay, and then sees a canned result fade in. The
 * field onboardingState decides what the generate button does. INIT starts the mock request,
 * LOADING ignores taps, and RESULT ends onboarding. The start time recorded in setupView is used
 * to log how many seconds onboarding took, whether the user finishes or skips.
 */
package com.solrilin.ai.writer.ui.onboarding

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.animation.DecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.BaseActivity
import com.solrilin.ai.writer.databinding.ActivityOnboarding2Binding
import com.solrilin.ai.writer.tracking.ObEngagementLogAction
import com.solrilin.ai.writer.tracking.ObEngagementLogPrompt
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.OnboardingTracking
import unnamed.disable
import unnamed.enable
import unnamed.hide
import unnamed.setStatusBarColor
import unnamed.setupWindow
import unnamed.show

class Onboarding2Activity : BaseActivity<ActivityOnboarding2Binding>(
    ActivityOnboarding2Binding::class.java
) {

    /**
     * Left empty, so purchase status has no effect on this screen.
     */
    override fun hasPurchases(isPremium: Boolean) {
    }

    /**
     * Set in setupView and subtracted in endedOnboarding to get the elapsed time.
     */
    private var currentTimeMillis: Long = 0L

    private fun endedOnboarding() {
        // Example: a start at 10,000 ms and an end at 12,500 ms gives 2,500 ms, which toSeconds
        // truncates to "2".
        val endedOBTime =
            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - currentTimeMillis)
                .toString()
        OnboardingTracking.logEnd(endedOBTime)
        // Both Get Started and skip come here, so the caller receives RESULT_OK either way.
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Index of the last tapped option; it stays 0 if nothing is tapped, so the first prompt and
     * result are used.
     */
    private var indexOptionRequest = 0
    /**
     * Null if the loading background is not an AnimationDrawable, in which case the safe calls
     * skip starting and stopping it.
     */
    private var loadingAnimation: AnimationDrawable? = null

    /**
     * Each pair maps a sample prompt (first) to its canned result (second); the order matches the
     * option views and the ObEngagementLogPrompt index lookup.
     */
    private var options = listOf(
        Pair(
            R.string.write_an_essay_on_causes_of_global_warming,
            R.string.ob2_result_first_option
        ),
        Pair(
            R.string.write_an_email_to_ask_my_boss_for_a_pay_raise,
            R.string.ob2_result_second_option
        ),
        Pair(
            R.string.expand_for_me_this_text_i_love_you,
            R.string.ob2_result_3rd_option
        ),
        Pair(
            R.string.shorten_this_text_farmers_are_adopting_new_technologies_to_cope_with_climate_change,
            R.string.ob2_result_4th_option
        )
    )

    private fun onLoading() {
        // Setting LOADING sends further generate taps to the empty branch, and llGenerate is
        // disabled too, so a second mock request cannot start during the delay.
        onboardingState = Onboarding2GenerateState.LOADING
        viewbinding.apply {
            icLoading.show()
            loadingAnimation?.start()
            tvAction.text = getString(R.string.progressing)
            llGenerate.disable()
        }
    }

    private fun onResult() {
        onboardingState = Onboarding2GenerateState.RESULT
        viewbinding.apply {
            icLoading.hide()
            loadingAnimation?.stop()
            val resultText =
                options.getOrNull(indexOptionRequest) ?: options.first()
            groupOption.hide()
            tvResult.text = getString(resultText.second)
            // Reset to transparent so the 700 ms fade always starts from invisible.
            tvResult.alpha = 0f
            tvResult.animate().alpha(1f).setDuration(fadeResultTime)
                .setInterpolator(DecelerateInterpolator()).start()

            tvResult.show()

            tvAction.text = getString(R.string.get_started)
            llGenerate.enable()
        }
    }

    private fun onSuggestOption() {
        // Shows the option group and the first prompt, matching indexOptionRequest's default of 0.
        onboardingState = Onboarding2GenerateState.INIT
        viewbinding.apply {
            groupOption.show()

            tvResult.hide()
            tvWriteInput.animateText(getString(options.first().first))
        }
    }

    /**
     * INIT → tap starts the mock request; LOADING → tap ignored; RESULT → tap finishes onboarding.
     */
    private var onboardingState = Onboarding2GenerateState.INIT
    private var loadingTime = 1000L // loading for 1s
    private var fadeResultTime = 700L

    private fun onboardingMockRequestFlow() {
        // Bound to lifecycleScope, so if the activity is destroyed during the delay the coroutine
        // is cancelled and onResult never runs.
        lifecycleScope.launch {
            onLoading()
            (delay(loadingTime))
            onResult()
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        super.setupView(savedInstanceState)
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        currentTimeMillis = System.currentTimeMillis()
        viewbinding.also { binding ->
            setupWindow(binding.root)
            setStatusBarColor(R.color.color_background_primary)

            binding.icLoading.setBackgroundResource(R.drawable.anim_loading_ob2)
            // Must follow setBackgroundResource, because the animation is read back from the
            // background it sets.
            loadingAnimation = binding.icLoading.background as? AnimationDrawable

            onSuggestOption()

            listOf(
                binding.llOptionFirst,
                binding.llOptionSecond,
                binding.llOption3rd,
                binding.llOption4th
            ).forEachIndexed { index, option ->
                option.setOnClickListener {
                    // Shows the tapped prompt without changing state, so a user can switch options
                    // any number of times before generating.
                    binding.tvWriteInput.animateText(getString(options.getOrNull(index)?.first ?: options.first().first))

                    // Read later by onResult for the result text and by the generate handler for
                    // the logged prompt.
                    indexOptionRequest = index
                }
            }

            binding.llGenerate.setOnClickListener {
                when (onboardingState) {
                    Onboarding2GenerateState.INIT -> {
                        // mock request
                        val logValue =
                            ObEngagementLogPrompt.values().getOrNull(indexOptionRequest)?.value
                                ?: ObEngagementLogPrompt.values().first()
                        OnboardingTracking.apply {
                            logEngageAction(ObEngagementLogAction.GENERATE.value)
                            logEngagePrompt(logValue.toString())
                        }

                        onboardingMockRequestFlow()
                    }
                    Onboarding2GenerateState.RESULT -> {
                        OnboardingTracking.logEngageAction(ObEngagementLogAction.GET_STARTED.value)
                        // Reached only after onResult has set RESULT, so this is the second
                        // generate tap.
                        endedOnboarding()
                    }
                    else -> {}
                }

            }
            binding.tvSkipIntro.setOnClickListener {
                // Logs the skip and then ends exactly like Get Started.
                OnboardingTracking.logEngageAction(ObEngagementLogAction.SKIP.value)
                endedOnboarding()
            }
        }
    }

    // Back press is swallowed during onboarding
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {

        }
    }
}
