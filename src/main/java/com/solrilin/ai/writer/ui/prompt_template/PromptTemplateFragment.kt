/*
 * Shows the prompt templates for one feature and returns the tapped template to the previous
 * screen. setupView first reads the feature argument into the view model's endpoint and only then
 * builds the adapter. This order matters because getPrompt filters templates by that endpoint. A
 * tap logs the endpoint, publishes the template text as a fragment result and navigates up.
 */
package com.solrilin.ai.writer.ui.prompt_template

import android.os.Bundle
import android.text.SpannableString
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.DetailAnimBaseFragment
import com.solrilin.ai.writer.databinding.FragmentPromptTemplateBinding
import com.solrilin.ai.writer.ext.applyTypeface
import com.solrilin.ai.writer.ext.navigateUp2
import com.solrilin.ai.writer.models.EndpointConfigHelper
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnalyticsTracker
import unnamed.FeatureLabelFormatter
import unnamed.gone
import unnamed.visible

class PromptTemplateFragment :
    DetailAnimBaseFragment<FragmentPromptTemplateBinding>(FragmentPromptTemplateBinding::class.java) {
    private val viewModel: PromptTemplateViewModel by viewModel()
    private var promptTemplateAdapter: PromptTemplateAdapter? = null

    private fun loadParams() {
        // If the argument is missing or empty, the view model keeps its default endpoint.
        arguments?.getString("KEY_BUNDLE_HOME_TO_PROMPT_TEMPLATE_FEATURE")?.let { feature ->
            if (feature.isEmpty()) return
            // This must happen before setupView creates the adapter, or the list is built for the
            // default endpoint.
            viewModel.endpoint = EndpointConfigHelper.getEndpoint(feature)
        }
    }

    private fun updateToolbar() {
        val context = context ?: return
        getViewbinding()?.let { binding ->
            binding.toolbar.apply {
                val title = SpannableString(context.getString(R.string.prompt_templates))
                title.applyTypeface(
                    FeatureLabelFormatter.getTypeface(context, true)
                )
                setupToolbar(
                    binding.toolbar, -1, title, onBack = {}, onClose = {}
                )

                // The back icon is hidden and the close icon shown, so close is the only way out
                // from the toolbar.
                imgBack.gone()
                imgClose.visible()
            }
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        loadParams()
        getViewbinding()?.run {
            updateToolbar()
            // getPrompt is called once here, so the adapter keeps this list and later config
            // changes do not reach the screen.
            promptTemplateAdapter =
                PromptTemplateAdapter(viewModel.getPrompt(), { it ->
                    AnalyticsTracker.trackPromptTemplateSelected(viewModel.endpoint)
                    // The result only arrives if the receiving screen listens on this request key
                    // and reads this bundle key.
                    setFragmentResult(
                        "PROMPT_TEMPLATE_TO_HOME_FRAGMENT_REQUEST_KEY", bundleOf(
                            "PROMPT_TEMPLATE_TO_HOME_FRAGMENT_BUNDLE_KEY" to it
                        )
                    )
                    // The result is set before navigating up, so the listener receives it once the
                    // previous screen is active again.
                    navigateUp2()
                })

            rcvPromptTemplate.apply {
                layoutManager = LinearLayoutManager(
                    context, RecyclerView.VERTICAL, false
                )
                adapter = promptTemplateAdapter
            }
        }
    }
}
