/*
 * Supplies ViewPager2 pages for onboarding. The page count equals the number of OnboardingItems,
 * and each position gets a newly created page fragment built from that item's resId.
 */
package com.solrilin.ai.writer.ui.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.solrilin.ai.writer.models.OnboardingItem

class ScreenSlidePagerAdapter(
    fa: FragmentActivity,
    private val listOnboardingItem: Array<OnboardingItem>,
    private val type: ScreenSlidePagerType = ScreenSlidePagerType.ONBOARDING
) :
    FragmentStateAdapter(fa) {


    override fun createFragment(position: Int): Fragment {
        // An out-of-range position yields the sentinel, so its page shows no image.
        val resId = listOnboardingItem.getOrNull(position)?.resId
            ?: OnboardingPageFragment.INT_RESOURCE_IMAGE_UNKNOWN

        // Return a NEW fragment instance in createFragment(int)
        return when (type) {
            // The ONBOARDING type maps to an image page.
            ScreenSlidePagerType.ONBOARDING -> OnboardingPageFragment.newInstance(resId)
        }
    }

    override fun getItemCount(): Int = listOnboardingItem.size


}
