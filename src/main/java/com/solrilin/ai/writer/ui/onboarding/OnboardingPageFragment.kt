/*
 * Shows one onboarding page image. newInstance stores a drawable resource id in the fragment
 * arguments, so the value survives fragment recreation. setupView reads the id back and sets it on
 * the page's image view.
 */
package com.solrilin.ai.writer.ui.onboarding

import android.os.Bundle
import com.solrilin.ai.writer.bases.BaseFragment
import com.solrilin.ai.writer.databinding.FragmentOnboardingPageBinding

class OnboardingPageFragment :
    BaseFragment<FragmentOnboardingPageBinding>(FragmentOnboardingPageBinding::class.java) {

    companion object {
        private const val INT_RESOURCE_IMAGE = "RESOURCE_IMAGE"
        /**
         * Sentinel meaning "no image"; setupView returns early when it sees this value.
         */
        const val INT_RESOURCE_IMAGE_UNKNOWN = -1

        fun newInstance(resImage: Int): OnboardingPageFragment {
            val fragment = OnboardingPageFragment()
            val bundle = Bundle()
            bundle.putInt(INT_RESOURCE_IMAGE, resImage)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        val intResourceImage =
            arguments?.getInt(INT_RESOURCE_IMAGE, INT_RESOURCE_IMAGE_UNKNOWN)
                ?: INT_RESOURCE_IMAGE_UNKNOWN
        if (intResourceImage == -1) return
        try {
            getViewbinding()?.imgContentPage?.setImageResource(intResourceImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
