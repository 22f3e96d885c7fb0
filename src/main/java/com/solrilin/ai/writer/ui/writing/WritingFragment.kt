/*
 * Runs an essay screen: text typed, dictated or scanned into a ResultView is sent with the view
 * model's tone, length and technique, and the reply is shown back in the same view. The field
 * actionButtonState is set by the input, voice and response handlers. updateActionButton reads it
 * to relabel the action view, and onWritingRequest reads it to decide whether a tap sends. Two
 * view model flows, history and completion, are collected while the view is started, and a
 * successful completion records usage, saves history and re-enables input. Every request goes
 * through validToRequest, which sends free users with no usage left to rewarded ads or the store
 * instead.
 */
package com.solrilin.ai.writer.ui.writing

import android.os.Bundle
import android.text.SpannableString
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import co.solvaza.library.extension.hideKeyboard
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentWritingBinding
import com.solrilin.ai.writer.ext.navigateTo
import com.solrilin.ai.writer.ext.onDelay
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.EventInterstitialAds
import com.solrilin.ai.writer.models.ResponseResource
import com.solrilin.ai.writer.models.WritingParam
import com.solrilin.ai.writer.ui.MessageState
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionLayoutType
import com.solrilin.ai.writer.views.ResultView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppRemoteConfig
import unnamed.DirectStoreCallback
import unnamed.ErrorReporter
import unnamed.Logger
import unnamed.ResultViewListener
import unnamed.PurchaseState2
import unnamed.ResponseExtractor
import unnamed.TextRecognitionCallback
import unnamed.UsageTracker
import unnamed.VoiceListener
import unnamed.WritingCheckTracker
import unnamed.copyToClipboard
import unnamed.getErrorMessage
import unnamed.getErrorTitle
import unnamed.getParcelableCompat
import unnamed.showMessage
import unnamed.visible

class WritingFragment : FeatureBaseFragment<FragmentWritingBinding>(
    FragmentWritingBinding::class.java
) {
    private val writingViewModel by viewModel<WritingViewModel>()

    /**
     * Starts at INIT. Taps in INIT or PROCESSING are ignored by onWritingRequest, and
     * updateActionButton leaves the layout as it is for INIT.
     */
    private var actionButtonState = MessageState.INIT

    /**
     * True only for a non-premium user with free usage at or below zero whose package prices
     * loaded non-empty. For example, a free user with 0 uses left and loaded prices gets true; if
     * prices loaded empty, this is false and the request goes ahead.
     */
    private fun conditionForDirectStore(): Boolean {
        return !isPremiumAccount() && getFreeUsage() <= 0 && !writingViewModel.isPackedPriceLoadedEmpty
    }

    private fun getLayoutFeatureActionView(): FeatureActionLayoutType {
        return if (writingViewModel.isImprove) {
            FeatureActionLayoutType.IMPROVE
        } else {
            FeatureActionLayoutType.DEFAULT
        }
    }

    private fun getResultView(): ResultView? {
        return getViewbinding()?.resultView
    }

    /**
     * Reports the failure, clears the request flag through requestDone, shows the error title and
     * unlocks input, then after 500 ms sets TYPING so the button offers generate again.
     */
    private fun handleError(throwable: Throwable) {
        ErrorReporter.report(
            context = context,
            message = getErrorMessage(
                throwable,
                resources
            ),
            endpoint = Endpoint.WRITING,
            throwable = throwable
        )
        writingViewModel.requestDone()
        getViewbinding()?.run {
            root.showMessage(getErrorTitle(throwable, resources))
            resultView.enableInput()
            lifecycleScope.launch {
                delay(500)
                actionButtonState = MessageState.TYPING
                updateActionButton()
            }
        }
    }

    /**
     * Only a true value switches the button to PROCESSING; false leaves the state to onShowResult
     * or handleError.
     */
    private fun handleLoading(isLoading: Boolean) {
        setRequesting(isLoading)
        if (isLoading && getViewbinding() != null) {
            actionButtonState = MessageState.PROCESSING
            updateActionButton()
        }
    }

    /**
     * Sets PROCESSING without redrawing; the label changes when handleLoading sees the loading
     * emission. Input stays disabled until success re-enables it after 500 ms, or handleError
     * does.
     */
    private fun handleRequest() {
        actionButtonState = MessageState.PROCESSING
        getResultView()?.disableInput()
        val writingParam = WritingParam.Builder()
            .tone(writingViewModel.tone)
            .length(writingViewModel.length)
            .usingTechnique(writingViewModel.technique)
            .build()
        writingViewModel.generateWriting(
            contentInput = getResultView()?.getUserInput().orEmpty(),
            param = writingParam
        )
        pauseTextToVoice()
    }

    /**
     * getLong gives 0 for a missing key, so 0 means no id. Either id loads a history entry, but
     * only the history id marks isFromHistory. The params are assigned as they are, so null fields
     * replace current values, unlike the merge in onFragmentResult.
     */
    private fun loadParams() {
        arguments?.run {
            val historyId = getLong("KEY_BUNDLE_HISTORY_TO_WRITING")
            if (historyId != 0L) {
                writingViewModel.getHistory(historyId)
                writingViewModel.isFromHistory = true
            }

            val resultId = getLong("KEY_BUNDLE_HOME_TO_RESULT")
            if (resultId != 0L) {
                writingViewModel.getHistory(resultId)
            }

            val writingParam = getParcelableCompat<WritingParam>(
                "KEY_BUNDLE_WRITING_PARAM_TO_MODIFICATION",
                WritingParam::class.java
            ) ?: return
            writingViewModel.tone = writingParam.tone
            writingViewModel.length = writingParam.length
            writingViewModel.technique = writingParam.technique
        }
    }

    private fun navigateToExpandResult() = navigateTo(
        destination = R.id.action_writing_fragment_to_expand_output_fragment,
        bundle = bundleOf(
            "INPUT" to getResultView()?.getUserInput(),
            "OUTPUT" to getResultView()?.getResultContent()
        )
    )

    /**
     * Sends the current params, the endpoint key and a flag that allows generating; the prompt
     * answers through the result keys handled in onFragmentResult.
     */
    internal fun navigateToModificationPrompt() = navigateTo(
        destination = R.id.action_writing_fragment_to_modification_prompt,
        bundle = bundleOf(
            "KEY_BUNDLE_WRITING_PARAM_TO_MODIFICATION" to WritingParam.Builder()
                .tone(writingViewModel.tone)
                .length(writingViewModel.length)
                .usingTechnique(writingViewModel.technique)
                .build(),
            "KEY_BUNDLE_HOME_TO_MODIFICATION_FEATURE" to Endpoint.WRITING.key,
            "KEY_BUNDLE_IS_CAN_REQUEST_IN_MODIFICATION_FEATURE" to true,
        )
    )

    /**
     * Both listeners must be registered in setupView so results delivered on return are received.
     */
    private fun onFragmentResult() {
        setFragmentResultListener("MODIFICATION_WRITING_PARAM_TO_HOME_FRAGMENT_REQUEST_KEY") { _, bundle ->
            val writingParam = bundle.getParcelableCompat<WritingParam>(
                "MODIFICATION_WRITING_PARAM_TO_HOME_FRAGMENT_BUNDLE_KEY",
                WritingParam::class.java
            ) ?: return@setFragmentResultListener

            // Only non-null fields are merged, so a partial result keeps the other current
            // settings.
            with(writingViewModel) {
                writingParam.tone?.let { tone = it }
                writingParam.length?.let { length = it }
                writingParam.technique?.let { technique = it }
            }
        }

        setFragmentResultListener(
            "MODIFICATION_WRITING_REQUEST_GENERATE_REQUEST_KEY"
        ) { _, bundle ->
            val isCanRequest =
                bundle.getBoolean(
                    "MODIFICATION_WRITING_REQUEST_GENERATE_BUNDLE_KEY",
                    false
                )
            // Waits 300 ms before the request goes through the same gate as a generate tap, then
            // schedules the interstitial check.
            if (isCanRequest) {
                lifecycleScope.launch {
                    delay(300)
                    validToRequest {
                        handleRequest()
                        onDelay {
                            writingViewModel.validToShowInterAds(true) {
                                showInterstitialAds(EventInterstitialAds.WRITING_SCREEN)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A free user past the daily limit gets the store instead of playback. An empty result does
     * nothing, and the screen is kept on while the text is spoken.
     */
    private fun onResultTextToSpeak() {
        val isSpecifyAccount = isPremiumAccount()
        if (!isSpecifyAccount && AppRemoteConfig.isDailyLimitReached()) {
            openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT)
            return
        }

        val result = getResultView()?.getResultContent()
        if (result.isNullOrEmpty()) return

        textToSpeak(result.toString())
        keepScreenOn()
    }

    /**
     * A null result is shown as empty text; SUCCESS makes the button read re-generate.
     */
    private fun onShowResult(textResult: String?) {
        getResultView()?.apply {
            setResultContent(textResult.orEmpty())
            actionButtonState = MessageState.SUCCESS
            updateActionButton()
        }
    }

    /**
     * Empty scans are ignored; otherwise the scan replaces the input, and TYPING turns the button
     * into generate.
     */
    private fun onTextRecognition(text: String?) {
        if (text.isNullOrEmpty()) return

        getResultView()?.apply {
            setUserInputContent(text)
            moveCursorToEnd()
            actionButtonState = MessageState.TYPING
            updateActionButton()
        }
    }

    internal fun onWritingRequest() {
        when (actionButtonState) {
            // Only TYPING or SUCCESS can send; on success the chosen settings are tracked, with
            // nulls as empty strings, and the interstitial check is scheduled.
            MessageState.TYPING, MessageState.SUCCESS -> {
                validToRequest {
                    handleRequest()

                    WritingCheckTracker.track(
                        tone = writingViewModel.tone.orEmpty(),
                        length = writingViewModel.length.orEmpty(),
                        writingTechnique = writingViewModel.technique.orEmpty()
                    )
                    onDelay {
                        writingViewModel.validToShowInterAds(true) {
                            showInterstitialAds(EventInterstitialAds.WRITING_SCREEN)
                        }
                    }
                }
            }

            else -> {
                //no-op
            }
        }
    }

    /**
     * The optional callback runs after the store closes; startVoice and startTextRecognition pass
     * themselves so the action retries.
     */
    private fun openDirectStoreLimitCondition(
        condition: DirectStoreFrom,
        callback: (() -> Unit)? = null
    ) {
        openDirectStoreWithLimit(
            condition = condition,
            endpoint = Endpoint.WRITING,
            listener = object : DirectStoreCallback {
                override fun onCallback() {
                    // onCallback runs however the store closed, so the upgrade button is hidden and
                    // the retry callback runs even without a purchase.
                    getViewbinding()?.resultView?.hideUpgradeButton()
                    callback?.invoke()
                }
            }
        )
    }

    /**
     * An explicit isPurchase overrides isPremiumAccount, so hasPurchases applies the new state to
     * the character limit at once.
     */
    private fun setLimitCharacterByConfig(isPurchase: Boolean? = null) {
        val isAccount = isPurchase ?: isPremiumAccount()
        getResultView()?.setLimitedCharacters(
            EndpointConfigHelper.characterLimitWriting(
                isPremium = isAccount
            )
        )
    }

    /**
     * Also makes the action view visible, whichever state is shown.
     */
    private fun showTwoButtonAction(isLoading: Boolean = false, text: SpannableString) {
        getViewbinding()?.actionView?.apply {
            updateActionLayout(
                endpoint = Endpoint.WRITING,
                isActionLoading = isLoading,
                customSpannableString = text,
                layout = getLayoutFeatureActionView()
            )
            visible()
        }
    }

    /**
     * Passes false to stopVoice, while the record toggle passes true.
     */
    internal fun stopRecordingVoice(tag: String? = null) = getViewbinding()?.resultView?.stopRecording {
        stopVoice(tag, false)
    }

    /**
     * TYPING shows generate, SUCCESS shows re-generate, and PROCESSING shows please wait with a
     * spinner.
     */
    private fun updateActionButton() {
        getViewbinding()?.run {
            when (actionButtonState) {
                MessageState.TYPING -> showTwoButtonAction(
                    isLoading = false,
                    text = SpannableString(
                        context?.getString(
                            R.string.generate
                        )
                    )
                )

                MessageState.SUCCESS -> showTwoButtonAction(
                    isLoading = false,
                    text = SpannableString(
                        context?.getString(
                            R.string.re_generate
                        )
                    )
                )

                MessageState.PROCESSING -> showTwoButtonAction(
                    isLoading = true,
                    text = SpannableString(
                        context?.getString(R.string.please_wait)
                    )
                )

                else -> Unit
            }
        }
    }

    private fun updateFreeUsageMessage() = getViewbinding()?.run {
        resultView.setUpgradeText(freeUsageMessage())
    }

    /**
     * The upgrade button shows only for an unpurchased account whose package prices loaded
     * non-empty.
     */
    private fun updateShowHideUpgradePremiumView() = getViewbinding()?.resultView?.run {
        if (writingViewModel.isPurchased || writingViewModel.isPackedPriceLoadedEmpty) {
            hideUpgradeButton()
        } else {
            showUpgradeButton()
        }
    }

    /**
     * When the store condition holds, a rewarded ad is offered if available; otherwise the store
     * opens and requestCallback runs when it closes. Without that condition, the callback runs
     * only for non-empty input.
     */
    private fun validToRequest(requestCallback: () -> Unit) {
        if (conditionForDirectStore()) {
            if (PurchaseState2.isRewardAvailable()) {
                showDirectStoreRewardedAds(RewardAdsFrom.GENERATE)
            } else {
                openDirectStoreWithLimit(
                    DirectStoreFrom.LIMIT,
                    Endpoint.WRITING,
                    WritingFragmentDirectStoreCallback(requestCallback)
                )
            }
        } else if (!getResultView()?.getUserInput().isNullOrEmpty()) {
            requestCallback()
        }
    }

    /**
     * Stores the purchase state before redrawing, because the upgrade view reads isPurchased.
     */
    override fun hasPurchases(isPurchase: Boolean) {
        super.hasPurchases(isPurchase)
        writingViewModel.isPurchased = isPurchase
        updateActionButton()
        setLimitCharacterByConfig(isPurchase)
        updateShowHideUpgradePremiumView()
    }

    /**
     * Hides the keyboard and stops recording while the binding still exists, before super tears
     * the view down.
     */
    override fun onDestroyView() {
        getResultView()?.hideKeyboardDeferred()
        stopRecordingVoice("onDestroyView")
        super.onDestroyView()
    }

    override fun onLoadedPackagePrice(isLoadedEmpty: Boolean) {
        writingViewModel.isPackedPriceLoadedEmpty = isLoadedEmpty
        updateShowHideUpgradePremiumView()
    }

    override fun setupDataObserver() {
        super.setupDataObserver()
        writingViewModel.apply {
            // Checks for an interstitial when the screen opens.
            validToShowInterAds {
                showInterstitialAds(EventInterstitialAds.WRITING_SCREEN)
            }

            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    historyStateFlow.collectLatest {
                        Logger.log(tag = "LOG_STATE_FLOW", message = "Id:${this@WritingFragment.javaClass.name} $it")
                        // Ignores an empty state, or any state once a request has been triggered,
                        // so a loaded history entry cannot overwrite fresh output.
                        if (it == null || isTriggerRequested) return@collectLatest
                        val resultOutput = it.resultOutput
                        if (resultOutput.isNullOrEmpty()) return@collectLatest

                        // Prefers input already held by the view model over the stored paragraph.
                        getResultView()?.setUserInputContent(
                            contentInput ?: it.paragraphInput.orEmpty()
                        )

                        onShowResult(resultOutput)
                    }
                }
            }

            viewLifecycleOwner.lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    completionStateFlow.collectLatest {
                        Logger.log(tag = "LOG_STATE_FLOW", message = "Id:${this@WritingFragment.javaClass.name} $it")
                        // A StateFlow hands its latest value to each new collector, so a success
                        // can arrive again after the view restarts. The isRequested gate counts
                        // usage and saves history once per request, because requestDone clears it.
                        if (it is ResponseResource.Success) {
                            val data = it.getValueOrNull() ?: return@collectLatest
                            val result = ResponseExtractor.extractText(data).orEmpty()
                            if (result.isEmpty()) return@collectLatest

                            if (isRequested) {
                                UsageTracker.usedTokenAndUsedQuota(
                                    usage = data.usage,
                                    feature = Endpoint.WRITING
                                )
                                usedFreeUsage()
                                saveHistory(result)
                                requestDone()
                            }
                            lifecycleScope.launch {
                                delay(500)
                                getResultView()?.enableInput()
                            }
                            // Runs on every success emission, including re-deliveries.
                            addQuota("when view result screen")
                            onShowResult(result)
                            handleLoading(it.isLoading)
                        } else {
                            // A Fail without a throwable only updates the loading state.
                            if (it is ResponseResource.Fail) {
                                val throwable = it.getThrowableOrNull()
                                if (throwable != null) {
                                    handleError(throwable)
                                }
                            }
                            handleLoading(it.isLoading)
                        }
                    }
                }
            }
            // Runs once per setup, after both collectors are launched.
            addQuota("when open screen")
        }
    }

    /**
     * Params and result listeners are set up before the views, so view model settings are ready
     * when the action layout is built.
     */
    override fun setupView(savedInstanceState: Bundle?) {
        loadParams()
        onFragmentResult()

        getViewbinding()?.run {
            context?.run {
                setupToolbar(
                    toolbar,
                    title = R.string.essay,
                    backgroundColor = ContextCompat.getColor(
                        this,
                        R.color.color_background_primary
                    ),
                    onBack = { showInterstitialAds(EventInterstitialAds.WRITING_SCREEN) }
                )
            }
            actionView.apply {
                updateActionLayout(
                    Endpoint.WRITING,
                    layout = getLayoutFeatureActionView()
                )

                listener = WritingFragmentActionListener(
                    binding = this@run,
                    fragment = this@WritingFragment
                )
            }

            resultView.setListener(object : ResultViewListener {
                override fun onScan() {
                    startTextRecognition()
                }

                // The action view shows only while the input is focused; empty input gives INIT,
                // otherwise TYPING.
                override fun onFocusChanged(hasFocus: Boolean) {
                    val inputLength = resultView.getUserInputLength()
                    actionButtonState =
                        if (inputLength == 0) MessageState.INIT else MessageState.TYPING
                    actionView.isVisible = hasFocus
                    updateActionButton()
                }

                override fun onVoiceClick() {
                    resultView.toggleRecording(
                        onRecord = { startVoice() },
                        onStopRecord = { stopVoice("onStopRecordButton", true) }
                    )
                }

                // Resets to INIT, so a tap does nothing until new input arrives.
                override fun onClear() = resultView.run {
                    clearInput()
                    requestFocus()
                    actionButtonState = MessageState.INIT
                }

                override fun onReport() {
                    showReportContentDialog()
                }

                override fun onCopy() {
                    context?.apply {
                        copyToClipboard(
                            content = resultView.getResultContent(),
                            message = getString(R.string.your_prompt_copied)
                        )
                    }
                }

                override fun onUpgrade() {
                    onWatchRewardAdsOrDirectStore(RewardAdsFrom.INPUT_UPGRADE) {
                        openDirectStoreLimitCondition(DirectStoreFrom.INPUT_UPGRADE)
                    }
                }

                override fun onExpand() {
                    navigateToExpandResult()
                }

                // A change while the input is unfocused counts as SUCCESS, which makes the button
                // read re-generate. The text is mirrored into the view model for the history
                // collector.
                override fun onInputChanged(isClearInput: Boolean, text: String) {
                    actionButtonState = when {
                        isClearInput -> MessageState.INIT
                        !resultView.hasInputFocus() -> MessageState.SUCCESS
                        else -> MessageState.TYPING
                    }
                    updateActionButton()
                    writingViewModel.contentInput = text
                }

                override fun onVolume() {
                    stopRecordingVoice("onSound")
                    onResultTextToSpeak()
                }
            })

            setVoiceListener(object : VoiceListener {
                // Dictation is ignored once a result shows. Partial text is shown after the
                // committed content, and only final text is committed. For example, with committed
                // "Hello ", the partial "wor" shows "Hello wor", and the final "world" stores
                // "Hello world".
                override fun onVoiceResult(text: String?, isFinal: Boolean) {
                    super.onVoiceResult(text, isFinal)
                    if (actionButtonState == MessageState.SUCCESS) return
                    if (text.isNullOrEmpty()) return
                    writingViewModel.apply {
                        resultView.setUserInputContent(voiceRecordingContent + text)
                        resultView.moveCursorToEnd()

                        if (isFinal) {
                            voiceRecordingContent = voiceRecordingContent + text
                        }
                    }
                }

                override fun onVoiceStopped() {
                    super.onVoiceStopped()
                    resultView.hideKeyboard()
                    stopVoice("onStopVoice")
                }

                override fun onVoiceStarted() {
                    startVoice()
                }
            })
        }

        setLimitCharacterByConfig()
        updateActionButton()
        updateFreeUsageMessage()
    }

    /**
     * If the store is required first, this calls itself again once the store closes.
     */
    fun startTextRecognition(): Unit = navigateToTextRecognition(
        listener = object : TextRecognitionCallback {
            override fun onTextRecognized(data: String?) {
                onTextRecognition(data)
            }
        },
        callbackDirectStore = {
            openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT) { startTextRecognition() }
        },
        endpoint = Endpoint.WRITING
    )


    /**
     * Clears earlier dictation so new speech does not append to it, then calls the inherited
     * startVoice, which may open the store and retry through this method.
     */
    fun startVoice(): Boolean = run {
        getResultView()?.hideKeyboardDeferred()
        writingViewModel.clearRecordingVoiceContent()
        startVoice(
            endpoint = Endpoint.WRITING,
            callbackDirectStore = {
                openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT) { startVoice() }
            },
            callbackUpdateUi = {
                getViewbinding()?.resultView?.startRecording()
            })
    }

    /**
     * Refreshes the upgrade text whenever the free usage count changes.
     */
    override fun updateFreeUsage() {
        if (actionButtonState == MessageState.INIT) updateActionButton()
        updateFreeUsageMessage()
    }

    override fun isHideBannerAdsWhenShowKeyboard(): Boolean = true
}
