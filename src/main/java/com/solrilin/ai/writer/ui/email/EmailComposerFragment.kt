/*
 * Shows a generated email in a result view and lets the user copy, speak, expand or report it. A
 * regenerate button either goes back or, for a free user with no uses left, goes to the feature
 * home with a flag choosing reward ads or the direct store. setupView reads the arguments before
 * it builds the views, so the view model's isFromHistory flag is already set when the button's
 * visibility is chosen. The history state flow fills in the text and adds quota. The purchase and
 * package-price callbacks both lead to updateShowHideUpgradePremiumView.
 */
package com.solrilin.ai.writer.ui.email

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentEmailBinding
import com.solrilin.ai.writer.ext.bindWithStateFlow
import com.solrilin.ai.writer.ext.navigateBack
import com.solrilin.ai.writer.ext.navigateTo
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EventInterstitialAds
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppRemoteConfig
import unnamed.ButtonState
import unnamed.DirectStoreCallback
import unnamed.PurchaseState2
import unnamed.ResultViewListener
import unnamed.copyToClipboard

class EmailComposerFragment :
    FeatureBaseFragment<FragmentEmailBinding>(FragmentEmailBinding::class.java) {

    companion object {
        /**
         * The value stored under this key is always either "REWARD_ADS" or "DIRECT_STORE", chosen
         * in onRegenerate.
         */
        const val KEY_BUNDLE_SHOW_DS_OR_RWADS_FROM_EMAIL_REGEN =
            "KEY_BUNDLE_SHOW_DS_OR_RWADS_FROM_EMAIL_REGEN"

        const val KEY_BUNDLE_EMAIL_CONTENT = "KEY_BUNDLE_EMAIL_CONTENT"
        const val KEY_BUNDLE_EMAIL_RECEIVER = "KEY_BUNDLE_EMAIL_RECEIVER"
    }

    private val emailViewModel: EmailViewModel by viewModel()
    private val resultView get() = getViewbinding()?.resultView

    /**
     * Saves the purchase state on the view model before recomputing the upgrade button, because
     * that check reads the saved flag.
     */
    override fun hasPurchases(isPurchase: Boolean) {
        super.hasPurchases(isPurchase)
        emailViewModel.isPurchased = isPurchase
        updateShowHideUpgradePremiumView()
    }

    /**
     * If isEmpty is true, the upgrade button is hidden even for a user who has not purchased.
     */
    override fun onLoadedPackagePrice(isEmpty: Boolean) {
        emailViewModel.isPackedPriceLoadedEmpty = isEmpty
        updateShowHideUpgradePremiumView()
    }

    /**
     * getLong gives 0 when a key is missing, so 0 means no history was passed. If both history ids
     * are set, getHistory runs twice. Only the history-to-email path locks input and sets
     * isFromHistory. Empty strings are skipped, so values already held by the view model stay.
     */
    private fun loadParams() {
        arguments?.let { bundle ->

            val historyToEmail = bundle.getLong("KEY_BUNDLE_HISTORY_TO_EMAIL")
            if (historyToEmail != 0L) {
                emailViewModel.getHistory(historyToEmail)
                getViewbinding()?.resultView?.lockInput()
                emailViewModel.isFromHistory = true
            }

            val homeToResult = bundle.getLong("KEY_BUNDLE_HOME_TO_RESULT")
            if (homeToResult != 0L) {
                emailViewModel.getHistory(homeToResult)
            }

            bundle.getString(KEY_BUNDLE_EMAIL_CONTENT)
                ?.takeIf { it.isNotEmpty() }
                ?.also { emailViewModel.contentEmail = it }

            bundle.getString(KEY_BUNDLE_EMAIL_RECEIVER)
                ?.takeIf { it.isNotEmpty() }
                ?.also { emailViewModel.receiverEmail = it }
        }
    }

    private fun navigateToExpandResult() {
        val bundle = Bundle().apply {
            // The result text is passed under "OUTPUT" and is null if the binding is gone.
            putString("OUTPUT", resultView?.getResultContent())
        }
        navigateTo(R.id.email_fragment_to_expand_output_fragment, bundle)
    }

    private fun onRegenerate() {
        // For example, a free user with getFreeUsage() at 0 goes to the feature home. With 1 use
        // left, or as a premium user, the screen just navigates back. Content and receiver go in
        // the bundle so the home screen can restore them.
        if (!isPremiumAccount() && getFreeUsage() <= 0) {
            val bundle = Bundle().apply {
                putString(
                    KEY_BUNDLE_SHOW_DS_OR_RWADS_FROM_EMAIL_REGEN,
                    if (PurchaseState2.instance.shouldShowRewardAds()) "REWARD_ADS" else "DIRECT_STORE"
                )
                putString(KEY_BUNDLE_EMAIL_CONTENT, emailViewModel.contentEmail)
                putString(KEY_BUNDLE_EMAIL_RECEIVER, emailViewModel.receiverEmail)
            }
            navigateTo(R.id.email_fragment_to_feature_home_fragment, bundle)
        } else {
            navigateBack()
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        // This must run first so that isFromHistory is already known when btnAction's visibility
        // is set.
        loadParams()
        getViewbinding()?.apply {
            // The toolbar is not set up if the context is null. Pressing back shows the
            // email-screen interstitial.
            context?.let { ctx ->
                setupToolbar(emailToolbar, R.string.email_composer, backgroundColor = ContextCompat.getColor(ctx, R.color.color_background_primary), onBack = {
                    showInterstitialAds(EventInterstitialAds.EMAIL_SCREEN)
                })
            }
            resultView.apply {
                setListener(object : ResultViewListener {
                    override fun onUpgrade() {
                        // Offers a reward ad first, and the direct store with the input-upgrade
                        // source is the fallback.
                        onWatchRewardAdsOrDirectStore(
                            rewardAdsFrom = RewardAdsFrom.INPUT_UPGRADE,
                            callbackDirectStore = { openDirectStoreLimitCondition(DirectStoreFrom.INPUT_UPGRADE) },
                        )
                    }

                    override fun onVolume() = onResultTextToSpeak()

                    override fun onCopy() {
                        context?.run {
                            copyToClipboard(
                                getResultContent(),
                                getString(R.string.your_prompt_copied)
                            )
                        }
                    }

                    override fun onReport() = showReportContentDialog()

                    override fun onExpand() = navigateToExpandResult()
                })
            }

            btnAction.apply {
                // A result opened from history cannot be regenerated, so the button is hidden.
                visibility = if (emailViewModel.isFromHistory) View.GONE else View.VISIBLE
                applyState(
                    ButtonState.Builder()
                        .text(SpannableString(getString(R.string.regenerate)))
                        .enabled(true)
                        .clickable(true)
                        .build()
                )
                setOnClickListener { onRegenerate() }
            }
        }
    }

    override fun setupDataObserver() {
        super.setupDataObserver()
        showInterstitialAds(EventInterstitialAds.EMAIL_SCREEN)

        // Collects only while the fragment is at least STARTED. A null history or an empty output
        // changes nothing.
        bindWithStateFlow(Lifecycle.State.STARTED, emailViewModel.historyStateFlow) {
            it?.resultOutput?.takeIf { resultOutput ->
                resultOutput.isNotEmpty()
            }?.also { resultOutput ->
                onResultShow(resultOutput)
                // Quota is added for fresh results only, not when a saved history entry is
                // reopened.
                if (!emailViewModel.isFromHistory) {
                    addQuota("when view result screen")
                }
            }
        }
        // Runs on every setupDataObserver call, whether or not a result arrives.
        addQuota("when open screen")
    }

    override fun updateFreeUsage() {
        resultView?.setUpgradeText(freeUsageMessage())
    }

    private fun onResultShow(textResult: String) {
        resultView?.apply {
            setResultContent(textResult)
            setColorResult(
                ContextCompat.getColor(
                    context,
                    R.color.color_text_opacity_80
                )
            )
        }
    }

    private fun onResultTextToSpeak() {
        // A free user is sent to the store instead of hearing the text when remote config turns on
        // GCP speech.
        if (!isPremiumAccount() && AppRemoteConfig.instance.isSpeakUsingGCP()) {
            openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT)
            return
        }
        // The screen is kept on only when there is text to speak.
        resultView?.getResultContent().takeIf { !it.isNullOrEmpty() }?.also {
            textToSpeak(it.toString())
            keepScreenOn()
        }
    }

    private fun openDirectStoreLimitCondition(from: DirectStoreFrom) {
        openDirectStoreWithLimit(from, Endpoint.EMAIL, object : DirectStoreCallback {
            override fun onCallback() {
                getViewbinding()?.apply {
                    // post queues the hide on the button's message queue, so it runs after the
                    // current UI work rather than inside the callback.
                    btnAction.post {
                        btnAction.isVisible = false
                    }
                }
            }

        })
    }

    private fun updateShowHideUpgradePremiumView() {
        getViewbinding()?.apply {
            resultView.apply {
                // Either a purchase or an empty package-price load is enough to hide the upgrade
                // button.
                if (emailViewModel.isPurchased || emailViewModel.isPackedPriceLoadedEmpty) {
                    hideUpgradeButton()
                } else {
                    showUpgradeButton()
                }
            }
        }
    }

    /**
     * Returning false keeps the banner ad visible while the keyboard is open.
     */
    override fun isHideBannerAdsWhenShowKeyboard(): Boolean {
        return false
    }
}
