/*
 * Runs the home screen: one input area switches between the text features and email, and every
 * action button runs its feature through generate. generate checks the free-use quota before any
 * action runs. onFeatureChosen keeps the option list, visible input, hint, action layout and
 * character limit in step with viewModel.selectedFeature. The view model's completionStateFlow is
 * collected for each view. Results open the screen of the feature that was requested, and the
 * email inputs travel in the bundle so Regenerate can hand them back here.
 */
package com.solrilin.ai.writer.ui.homefeature

import android.os.Bundle
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import com.solrilin.ai.writer.ext.navigateTo
import com.solrilin.ai.writer.ext.postToMainThread
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.email.EmailComposerFragment
import com.solrilin.ai.writer.ui.email.EmailRegenerationAction
import com.solrilin.ai.writer.ui.homefeature.adapters.FeatureHorizontalOptionAdapter
import kotlinx.coroutines.launch
import unnamed.DirectStoreCallback
import unnamed.EventTracker
import unnamed.FeatureActionListener
import unnamed.TextRecognitionCallback
import unnamed.VoiceListener
import unnamed.getErrorMessage

/**
 * Home: choose a feature, type its input (or the email's receiver and content), Generate, and
 * the result screen of that feature opens with the saved history entry.
 */
class FeatureHomeFragment : FeatureBaseFragment<FragmentFeatureHomeBinding>(FragmentFeatureHomeBinding::class.java) {
    /**
     * Built on first use without synchronization, so it must first be read from a single thread
     * (the main one here).
     */
    val viewModel: FeatureHomeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        FeatureHomeViewModelProvider(this, null, FragmentOwnerProvider(this), null, null)() as FeatureHomeViewModel
    }

    val app: MainApplication
        get() = MainApplication.getInstance()

    private lateinit var binding: FragmentFeatureHomeBinding

    /**
     * Tapping a chip selects its endpoint without force.
     */
    private val optionAdapter = FeatureHorizontalOptionAdapter(onItemClick = { onFeatureChosen(it.endpoint) })

    override fun isHideBannerAdsWhenShowKeyboard() = true

    /**
     * Called by the base fragment when free usage changes; here it only refreshes the upgrade
     * text.
     */
    override fun updateFreeUsage() = showHideTextViewUpgrade()

    override fun setupView(savedInstanceState: Bundle?) {
        // Returns early when the base has no binding, leaving every listener unset; binding is
        // lateinit, so the other methods must not run before this has succeeded.
        binding = getViewbinding() ?: return
        binding.rcvFeatureHorizontalOption.adapter = optionAdapter
        binding.headerView.binding.icHistory.setOnClickListener {
            navigateTo(R.id.home_fragment_to_history_fragment)
        }
        binding.featureInput.setListener(MainInputListener(binding, this, binding.featureInput))
        binding.contentEmailInput.setListener(EmailInputListener(binding.contentEmailInput, this))
        // Paraphrase and Rephrase share ParaphraseAction, and Compose and Send share
        // EmailComposeAction; every button goes through generate's quota check.
        binding.featureActionView.listener = object : FeatureActionListener {
            override fun onGenerateClick() = generate(WritingCheckAction(binding, this@FeatureHomeFragment))
            override fun onParaphraseClick() = generate(ParaphraseAction(binding, this@FeatureHomeFragment))
            override fun onRephraseClick() = generate(ParaphraseAction(binding, this@FeatureHomeFragment))
            override fun onExpandClick() = generate(ExpandAction(binding, this@FeatureHomeFragment))
            override fun onShortenClick() = generate(ShortenAction(binding, this@FeatureHomeFragment))
            override fun onComposeEmailClick() = generate(EmailComposeAction(binding, this@FeatureHomeFragment))
            override fun onEmailSendClick() = generate(EmailComposeAction(binding, this@FeatureHomeFragment))
        }
        // Regenerate at the free-use limit hands back the email's inputs and the offer to show, once.
        arguments?.getString(EmailComposerFragment.KEY_BUNDLE_SHOW_DS_OR_RWADS_FROM_EMAIL_REGEN)?.let { action ->
            arguments?.remove(EmailComposerFragment.KEY_BUNDLE_SHOW_DS_OR_RWADS_FROM_EMAIL_REGEN)
            // The view model keeps the returned inputs, so the next onNavigateToResult passes them
            // on to the email screen again.
            viewModel.contentEmail = arguments?.getString(EmailComposerFragment.KEY_BUNDLE_EMAIL_CONTENT)
            viewModel.receiverEmail = arguments?.getString(EmailComposerFragment.KEY_BUNDLE_EMAIL_RECEIVER)
            viewModel.onSelectFeature(Endpoint.EMAIL)
            // Runs in the view's scope, so it is cancelled if the view is destroyed during the
            // delay. valueOf throws for a name that is not an EmailRegenerationAction constant.
            viewLifecycleOwner.lifecycleScope.launch {
                setEmailContentsAfterDelay(binding, viewModel)
                showDirectStoreOrRewardAdsFromEmailRegeneration(EmailRegenerationAction.valueOf(action))
            }
        }
        // Re-selects the feature the view model already holds, with force = true; each new view
        // gets its option list, input visibility, hint and limits from this call.
        onFeatureChosen(viewModel.selectedFeature, force = true)
        // A chosen prompt template fills the input of the feature shown.
        setFragmentResultListener("PROMPT_TEMPLATE_TO_HOME_FRAGMENT_REQUEST_KEY") { _, bundle ->
            val input = if (viewModel.selectedFeature == Endpoint.EMAIL) binding.contentEmailInput else binding.featureInput
            // The target input is chosen when the result arrives: the email content input for
            // EMAIL, otherwise the main input. A missing string becomes empty.
            postToMainThread(SetContentAlternateAction(input, bundle.getString("PROMPT_TEMPLATE_TO_HOME_FRAGMENT_BUNDLE_KEY").orEmpty()))
        }
        // Dictation fills the main input as the feature screens do: final text is kept, interim
        // text is shown after it.
        setVoiceListener(object : VoiceListener {
            override fun onVoiceResult(text: String?, isFinal: Boolean) {
                // Null or empty results change nothing.
                if (text.isNullOrEmpty()) return
                // voiceRecordingContent holds only finalized text. For example, with "Hello " kept
                // and interim "wor", the input shows "Hello wor"; a final "world" then shows and
                // keeps "Hello world".
                binding.featureInput.setContent(viewModel.voiceRecordingContent + text)
                binding.featureInput.moveCursorToEnd()
                if (isFinal) viewModel.voiceRecordingContent = viewModel.voiceRecordingContent + text
            }

            override fun onVoiceStopped() = binding.featureInput.stopRecording { stopVoice("onStopVoice") }

            // The microphone permission was granted after the tap: record now.
            override fun onVoiceStarted() = binding.featureInput.toggleRecording(StartVoiceAction(this@FeatureHomeFragment), StopVoiceAction(this@FeatureHomeFragment))
        })
        // One result collector per view: it ends with the view, so a rebuilt Home acts on each result once.
        viewLifecycleOwner.lifecycleScope.launch {
            observeResourceOnLifecycle(this@FeatureHomeFragment, Lifecycle.State.STARTED, viewModel.completionStateFlow, viewModel, this@FeatureHomeFragment)
        }
    }

    // One free use per request; without one left, the reward-ads offer or the store opens instead.
    private fun generate(action: () -> Unit) {
        // Only the count is checked here; premium skips it. For example, with getFreeUsage() at 0,
        // the action never runs. The lambda is the store fallback with FEATURE_LIMIT, and
        // onWatchRewardAdsOrDirectStore chooses between it and the ads offer.
        if (!isPremiumAccount() && getFreeUsage() <= 0) {
            onWatchRewardAdsOrDirectStore(RewardAdsFrom.GENERATE) { openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT) }
            return
        }
        action()
    }

    /**
     * The list is rebuilt after the view model selects, so chip states follow its selection.
     * Exactly one input is visible, the email group or the main input, while the hint and action
     * layout are updated for every endpoint.
     */
    private fun onFeatureChosen(endpoint: Endpoint, force: Boolean = false) {
        viewModel.onSelectFeature(endpoint, force)
        optionAdapter.submitItems(viewModel.buildFeatureSelectItems(requireContext()))
        val isEmail = endpoint == Endpoint.EMAIL
        binding.groupEmailInput.visibility = if (isEmail) android.view.View.VISIBLE else android.view.View.GONE
        binding.featureInput.visibility = if (isEmail) android.view.View.GONE else android.view.View.VISIBLE
        binding.featureInput.setEndpointHint(endpoint)
        binding.featureActionView.updateActionLayout(endpoint)
        showHideTextViewUpgrade()
        setLimitCharacterByConfig()
    }

    /**
     * Uses the purchase flag passed in rather than asking isPremiumAccount().
     */
    override fun hasPurchases(isPurchase: Boolean) = setLimitCharacterByConfig(isPurchase)

    // The shown input takes the chosen feature's character limit from the quota config, premium or not.
    private fun setLimitCharacterByConfig(isPurchase: Boolean = isPremiumAccount()) = when (viewModel.selectedFeature) {
        // This when is an expression, so every Endpoint needs a branch; only EMAIL limits the
        // email content input.
        Endpoint.WRITING -> binding.featureInput.setLimitedCharacters(EndpointConfigHelper.characterLimitWriting(isPurchase))
        Endpoint.REPHRASE -> binding.featureInput.setLimitedCharacters(EndpointConfigHelper.characterLimitRephrase(isPurchase))
        Endpoint.EXPAND, Endpoint.SHORTEN -> binding.featureInput.setLimitedCharacters(EndpointConfigHelper.characterLimitExpandShorten(isPurchase))
        Endpoint.EMAIL -> binding.contentEmailInput.setLimitedCharacters(EndpointConfigHelper.characterLimitEmail(isPurchase))
    }

    // Home is the graph's start: Back leaves the app as the main screen decides, and the graph keeps Home.
    override fun leaveScreen() = (requireActivity() as MainActivity).backPressed()

    /**
     * Shows the overlay, switches the action view to its loading layout for the selected feature,
     * and passes the flag to the base fragment.
     */
    fun handleLoading(isLoading: Boolean) {
        binding.flLoading.visibility = if (isLoading) android.view.View.VISIBLE else android.view.View.GONE
        binding.featureActionView.updateActionLayout(viewModel.selectedFeature, isActionLoading = isLoading)
        setRequesting(isLoading)
    }

    fun handleError(throwable: Throwable) {
        Toast.makeText(requireContext(), getErrorMessage(throwable, resources), Toast.LENGTH_SHORT).show()
        // Every error ends the request in the view model, after the message is shown.
        viewModel.requestDone()
    }

    // The feature's result screen, with the saved entry (and the email's inputs, which Regenerate hands back).
    fun onNavigateToResult(historyId: Long) {
        // requestingFeature wins, so the result opens for the feature that was sent even if
        // another chip was chosen while it ran; the selected feature is used only when no request
        // is recorded.
        val action = when (viewModel.requestingFeature ?: viewModel.selectedFeature) {
            Endpoint.WRITING -> R.id.home_fragment_to_writing_fragment
            Endpoint.REPHRASE -> R.id.home_fragment_to_rephrase_fragment
            Endpoint.EXPAND, Endpoint.SHORTEN -> R.id.home_fragment_to_expand_shorten_fragment
            Endpoint.EMAIL -> R.id.home_fragment_to_email_fragment
        }
        // The email inputs are added for every destination, and are null when never set.
        navigateTo(action, bundleOf("KEY_BUNDLE_HOME_TO_RESULT" to historyId, EmailComposerFragment.KEY_BUNDLE_EMAIL_CONTENT to viewModel.contentEmail,
            EmailComposerFragment.KEY_BUNDLE_EMAIL_RECEIVER to viewModel.receiverEmail))
    }

    /**
     * The template screen gets the feature's key; the text it returns arrives through the fragment
     * result listener set in setupView.
     */
    fun onNavigateToPromptTemplate(endpoint: Endpoint) {
        navigateTo(
            R.id.home_fragment_to_prompt_template_fragment,
            bundleOf("KEY_BUNDLE_HOME_TO_PROMPT_TEMPLATE_FEATURE" to endpoint.key)
        )
    }

    fun openDirectStoreLimitCondition(from: DirectStoreFrom) {
        // The store's callback only refreshes the upgrade text, so a purchase made there hides it.
        openDirectStoreWithLimit(from, viewModel.selectedFeature, object : DirectStoreCallback {
            override fun onCallback() = showHideTextViewUpgrade()
        })
    }

    fun startTextRecognition() {
        // Recognized text always goes to the main input, even when EMAIL is selected, and null
        // becomes empty; an upgrade request from that flow opens the store with INPUT_UPGRADE.
        navigateToTextRecognition(
            listener = object : TextRecognitionCallback {
                override fun onTextRecognized(data: String?) {
                    postToMainThread(SetContentAction(binding.featureInput, data.orEmpty()))
                }
            },
            callbackDirectStore = { openDirectStoreLimitCondition(DirectStoreFrom.INPUT_UPGRADE) },
            endpoint = viewModel.selectedFeature
        )
    }

    fun showHideTextViewUpgrade() {
        // The upgrade line is hidden for premium accounts; otherwise freeUsageMessage() is
        // computed anew on each call.
        if (isPremiumAccount()) {
            binding.featureInput.hideUpgrade()
        } else {
            binding.featureInput.setUpgradeText(freeUsageMessage())
        }
    }

    // The input area's current constraints, for the appliers to change.
    private fun currentConstraints() = ConstraintSet().apply { clone(binding.clContainer) }

    /**
     * Each applier gets a fresh clone of clContainer's constraints, so it starts from the current
     * layout.
     */
    fun updateInputMainContentWrapContent() = WrapContentConstraintApplier(binding.featureInput)(currentConstraints())

    fun updateInputMainContentFullHeight() = FullHeightConstraintApplier(binding.featureInput, this)(currentConstraints())

    fun updateInputContentEmailWrapContent() = WrapContentConstraintApplier(binding.contentEmailInput)(currentConstraints())

    /**
     * Tracks the feature selected at the time of the tap.
     */
    fun trackingFeatureTap() = EventTracker.track(viewModel.selectedFeature)
}
