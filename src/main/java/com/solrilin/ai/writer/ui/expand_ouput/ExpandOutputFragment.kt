/*
 * Shows a finished result in a full-screen text view: setupView reads the input, result and type
 * strings from the fragment arguments, then updateResult puts the result into the text field and
 * wires the close button to go back.
 */
package com.solrilin.ai.writer.ui.expand_ouput

import android.os.Bundle
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentExpandOutputBinding

class ExpandOutputFragment : FeatureBaseFragment<FragmentExpandOutputBinding>(FragmentExpandOutputBinding::class.java) {



    private var result: String = ""
    private var input: String = ""
    private var type: String = ""

    /**
     * Skips the update when getViewbinding returns null.
     */
    private fun updateResult() = inFragmentVisible {
        getViewbinding()?.apply {
            imgClose.setOnClickListener { handleGoBack() }

            txtTextResult.setText(result)

        }
    }

    companion object {
        const val INPUT_PARAM: String = "INPUT"
        const val RESULT_PARAM: String = "OUTPUT"
        const val TYPE_PARAM = "TYPE"
    }

    override fun isHideBannerAdsWhenShowKeyboard(): Boolean = false

    override fun setupView(savedInstanceState: Bundle?) {
       // With no arguments, all three strings stay empty; a missing key also gives an empty
       // string.
       arguments?.let {
           input = it.getString(INPUT_PARAM, "")
           result = it.getString(RESULT_PARAM, "")
           type = it.getString(TYPE_PARAM, "")
       }


        updateResult()
    }

    override fun updateFreeUsage() {

    }


}
