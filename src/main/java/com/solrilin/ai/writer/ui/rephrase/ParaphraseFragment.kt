/*
 * Runs the paraphrase screen. The user's text can be typed, dictated or scanned, and it is sent
 * with a tone to ParaphraseViewModel, and the returned text is shown in the ResultView. A private
 * actionButtonState (INIT, TYPING, PROCESSING, SUCCESS) decides whether a click may start a
 * request and what the action view shows. setupView reads the arguments and wires the listeners.
 * setupDataObserver collects two view-model flows while the view is at least STARTED: a stored
 * History result and the live completion response. Requests are gated by premium status, remaining
 * free usage and loaded package prices, and can be routed through a direct store or rewarded ads
 * first.
 */
package com.solrilin.ai.writer.ui.rephrase

import android.os.Bundle
import android.text.SpannableString
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentRepharaseBinding
import com.solrilin.ai.writer.ext.navigateTo
import com.solrilin.ai.writer.ext.onDelay
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.EventInterstitialAds
import com.solrilin.ai.writer.models.History
import com.solrilin.ai.writer.models.RephrasePart
import com.solrilin.ai.writer.models.ResponseResource
import com.solrilin.ai.writer.ui.MessageState
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.views.ResultView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppRemoteConfig
import unnamed.DirectStoreCallback
import unnamed.ErrorReporter
import unnamed.PurchaseState
import unnamed.ResultViewListener
import unnamed.TextRecognitionCallback
import unnamed.ParaphraseTracker
import unnamed.ResponseExtractor
import unnamed.UsageTracker
import unnamed.getErrorMessage
import unnamed.getErrorTitle
import unnamed.VoiceListener
import unnamed.Logger
import unnamed.copyToClipboard
import unnamed.show
import unnamed.showMessage

class ParaphraseFragment : FeatureBaseFragment<FragmentRepharaseBinding>(FragmentRepharaseBinding::class.java) {

    private val paraphraseViewModel: ParaphraseViewModel by viewModel()
    /**
     * TYPING and SUCCESS show the rephrase label, PROCESSING shows the please-wait label with
     * loading, and INIT leaves the action view as it is. onParaphraseRequest sends a request only
     * from TYPING or SUCCESS.
     */
    private var actionButtonState: MessageState = MessageState.INIT

    override fun setupDataObserver() {
        super.setupDataObserver()
        // Called here without force. onParaphraseRequest calls it again with force = true after a
        // request is sent.
        paraphraseViewModel.validToShowInterAds {
            showInterstitialAds(EventInterstitialAds.REPHRASE_SCREEN)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts when it
            // returns. collectLatest drops an unfinished block when a newer value arrives.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                paraphraseViewModel.historyStateFlow.collectLatest {
                    Logger.log("LOG_STATE_FLOW", "Id:${this@ParaphraseFragment.javaClass.name} $it")
                    (it as? History)?.apply {
                        // While the view model's isTriggerRequested is true, history values are
                        // skipped, so a stored result cannot replace what the current request will
                        // show.
                        if (paraphraseViewModel.isTriggerRequested) return@collectLatest
                        if (this.resultOutput.isNullOrEmpty()) return@collectLatest
                        getResultView()?.let { resultView ->
                            val contentOfInput = paraphraseViewModel.contentInput ?: this.paragraphInput ?: ""
                            resultView.setUserInputContent(contentOfInput)
                        }
                        val textResult = this.resultOutput
                        onShowResult(textResult)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                paraphraseViewModel.completionStateFlow.collectLatest {
                    Logger.log("LOG_STATE_FLOW", "Id:${this@ParaphraseFragment.javaClass.name} $it")
                    if (it is ResponseResource.Success) {
                        it.getValueOrNull()?.apply {
                            val textResult = ResponseExtractor.extractText(this).orEmpty()
                            // return@apply leaves only this block. An empty extracted text skips
                            // usage counting, saving, showing and handleLoading for this Success.
                            if (textResult.isEmpty()) return@apply

                            // Usage, free usage and history are updated only while isRequested is
                            // true. A Success seen with the flag false, such as the latest value
                            // handed out again when collection restarts, is only shown.
                            if (paraphraseViewModel.isRequested) {
                                //parse real Usage
                                UsageTracker.usedTokenAndUsedQuota(
                                    usage = this.usage,
                                    feature = Endpoint.REPHRASE
                                )

                                usedFreeUsage()
                                paraphraseViewModel.saveHistory(textResult)
                                paraphraseViewModel.requestDone()
                            }

                            // The input is re-enabled 500 ms after the result. getResultView
                            // returns null once the view is gone, which makes this a no-op.
                            lifecycleScope.launch {
                                delay(500)
                                getResultView()?.enableInput()
                            }

                            // Runs for every non-empty Success, whether or not this fragment
                            // requested it.
                            addQuota(log = "when view result screen")
                            onShowResult(textResult)
                            handleLoading(it.isLoading)
                        }
                    } else {
                        // A Fail reports its throwable first. Any other non-success value, such as
                        // a loading one, only updates the loading state.
                        if (it is ResponseResource.Fail) {
                            it.getThrowableOrNull()?.let(::handleError)
                        }
                        handleLoading(it.isLoading)
                    }
                }
            }
        }

        // Runs once per setupDataObserver call, right after the collectors are launched and before
        // they have necessarily received a value.
        addQuota(log = "when open screen")
    }

    /**
     * Returns null when there is no binding, so every caller's ?. chain turns UI updates into
     * no-ops after the view is destroyed.
     */
    private fun getResultView(): ResultView? {
        return getViewbinding()?.resultView
    }

    /**
     * INIT (empty input) and PROCESSING (a request in flight) ignore the click. Because
     * handleRequest sets PROCESSING first, repeated clicks cannot send duplicate requests.
     */
    internal fun onParaphraseRequest() {
        when (actionButtonState) {
            MessageState.TYPING, MessageState.SUCCESS -> {
                validToRequest {
                    handleRequest()
                    ParaphraseTracker.track(tone = paraphraseViewModel.tone.orEmpty())
                    // After the request starts, the interstitial check is repeated with force =
                    // true, after the delay that onDelay applies.
                    onDelay {
                        paraphraseViewModel.validToShowInterAds(force = true) {
                            showInterstitialAds(EventInterstitialAds.REPHRASE_SCREEN)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    private fun updateFreeUsageMessage() {
        getResultView()?.setUpgradeText(freeUsageMessage())
    }

    /**
     * There are three outcomes. If the direct-store condition holds and PurchaseState reports a
     * recent payment, rewarded ads are shown and requestCallback is not run. If the condition
     * holds otherwise, the direct store opens and requestCallback runs only when it calls back.
     * Otherwise the request runs at once.
     */
    private fun validToRequest(requestCallback: () -> Unit) {
        if (conditionForDirectStore()) {
            if (PurchaseState.isRecentlyPayInHalfknap()) {
                showDirectStoreRewardedAds(RewardAdsFrom.PARAPHRASE)
                return
            }
            openDirectStoreWithLimit(
                condition = DirectStoreFrom.LIMIT,
                endpoint = Endpoint.REPHRASE,
                listener = DirectStoreCallbackWrapper(requestCallback)
            )
        } else {
            requestCallback()
        }
    }

    /**
     * All three must hold. For example, a free account with 1 free use left gets false and
     * requests directly. At 0 free uses with an empty package price list it also gets false.
     */
    private fun conditionForDirectStore(): Boolean {
        return !isPremiumAccount() && getFreeUsage() <= 0 && !paraphraseViewModel.isPackedPriceLoadedEmpty
    }

    /**
     * The state is set to PROCESSING and the input disabled before the view-model call, so the
     * screen is locked before any response can arrive. Text-to-speech is then paused.
     */
    private fun handleRequest() {
        actionButtonState = MessageState.PROCESSING
        getResultView()?.disableInput()
        val paraphrasePart = getRephrasePart()
        paraphraseViewModel.genPhrase(paraphrasePart, EndpointConfigHelper.getEndpointConfig(Endpoint.REPHRASE))
        pauseTextToVoice()
    }

    /**
     * The paragraph falls back to an empty string when the view is gone, and the tone falls back
     * to an empty string when none was set.
     */
    private fun getRephrasePart(): RephrasePart {
        return RephrasePart(
            paragraphInput = getResultView()?.getUserInput().orEmpty(),
            toneInput = paraphraseViewModel.tone.orEmpty()
        )
    }

    /**
     * The error is reported, the request is marked done and the error title is shown, and the
     * input is re-enabled. After 500 ms the state returns to TYPING, so the button again allows a
     * retry.
     */
    private fun handleError(throwable: Throwable) {
        ErrorReporter.report(
            context = context,
            throwable = throwable,
            message = getErrorMessage(throwable, resources),
            endpoint = Endpoint.REPHRASE
        )

        paraphraseViewModel.requestDone()
        getViewbinding()?.let {
            val bodyMessage =  getErrorTitle(throwable, resources)
            it.root.showMessage(bodyMessage)
            it.resultView.enableInput()
            lifecycleScope.launch {
                delay(500)
                actionButtonState = MessageState.TYPING
                updateActionButton()
            }
        }
    }

    /**
     * setRequesting gets every loading value. Only true changes the button. false leaves the state
     * to onShowResult or handleError.
     */
    private fun handleLoading(isLoading: Boolean) {
        setRequesting(isLoading)
        if (isLoading) {
            getViewbinding()?.let {
                actionButtonState = MessageState.PROCESSING
                updateActionButton()
            }
        }
    }

    /**
     * Sends the current input and result under the INPUT and OUTPUT keys. Both are null if the
     * view is gone.
     */
    private fun navigateToExpandResult() {
        val bundle = Bundle()
        bundle.putString("INPUT", getResultView()?.getUserInput())
        bundle.putString("OUTPUT", getResultView()?.getResultContent())
        navigateTo(
            destination = R.id.rephrase_fragment_to_expand_output_fragment,
            bundle = bundle
        )
    }

    /**
     * The state becomes SUCCESS only when the ResultView exists. Without it nothing changes.
     */
    private fun onShowResult(textResult: String?) {
        getResultView()?.apply {
            setResultContent(textResult.orEmpty())
            actionButtonState = MessageState.SUCCESS
            updateActionButton()
        }
    }

    /**
     * Redraws the shared action view for the rephrase endpoint with the given label and loading
     * flag, then makes it visible.
     */
    private fun showTwoButtonAction(
        isLoading: Boolean = false,
        textState: SpannableString?
    ) {
        getViewbinding()?.apply {
            actionView.updateActionLayout(
                endpoint = Endpoint.REPHRASE,
                isActionLoading = isLoading,
                customSpannableString = textState
            )
            actionView.show()
        }
    }

    /**
     * An explicit isPurchase wins over isPremiumAccount(). hasPurchases passes the new value so
     * the limit follows a purchase change at once.
     */
    private fun setLimitCharacterByConfig(isPurchase: Boolean? = null) {
        getResultView()?.setLimitedCharacters(
            EndpointConfigHelper.characterLimitRephrase(isPurchase ?: isPremiumAccount())
        )
    }

    /**
     * A null or empty scan result is ignored. Otherwise the text replaces the input, the cursor
     * moves to its end, and the state becomes TYPING so the text can be sent.
     */
    private fun onTextRecognition(text: String?) {
        if (text.isNullOrEmpty()) return
        getResultView()?.let {
            it.setUserInputContent(text)
            it.moveCursorToEnd()
            actionButtonState = MessageState.TYPING
            updateActionButton()
        }
    }

    /**
     * A non-premium user gets the direct store when AppRemoteConfig.isSpeakUsingGCP() is true.
     * Everyone else hears the current result, if it is not empty, and the screen is kept on.
     */
    private fun onResultTextToSpeak() {
        if (!isPremiumAccount() && AppRemoteConfig.isSpeakUsingGCP()) {
            openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT)
        } else {
            val textResult = getResultView()?.getResultContent()
            if (textResult.isNullOrEmpty()) return
            textToSpeak(textResult)
            keepScreenOn()
        }
    }

    /**
     * The accumulated voice text is cleared first, so a new recording does not append to the
     * previous one. If the feature limit opens the direct store, its callback calls startVoice
     * again. The returned Boolean is the base class's result.
     */
    fun startVoice(): Boolean {
        paraphraseViewModel.clearRecordingVoiceContent()
        getResultView()?.hideKeyboardDeferred()
        return startVoice(
            endpoint = Endpoint.REPHRASE,
            callbackDirectStore = {
                openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT) {
                    startVoice()
                }
            },

            callbackUpdateUi = {
                getViewbinding()?.resultView?.startRecording()
            }
        )
    }

    /**
     * stopVoice runs inside ResultView.stopRecording's callback with immediately = false. The
     * callFrom value is passed through as the log source.
     */
    internal fun stopRecordingVoice(callFrom: String? = null) {
        getViewbinding()?.resultView?.stopRecording {
            stopVoice(logSource = callFrom, immediately = false)
        }
    }

    /**
     * When the store calls back, the upgrade button is hidden and the optional callback runs.
     * startVoice and startTextRecognition use that callback to retry themselves.
     */
    private fun openDirectStoreLimitCondition(directStoreFrom: DirectStoreFrom, callback: (() -> Unit)? = null) {
        openDirectStoreWithLimit(
            condition = directStoreFrom,
            endpoint = Endpoint.REPHRASE,
            listener = object : DirectStoreCallback {
                override fun onCallback() {
                    getViewbinding()?.resultView?.hideUpgradeButton()
                    callback?.invoke()
                }
            }
        )
    }

    /**
     * Does nothing without a binding. It also does nothing in INIT, because that case has no
     * branch.
     */
    private fun updateActionButton() {
        getViewbinding()?.let {
            when (actionButtonState) {
                MessageState.TYPING -> {
                    showTwoButtonAction(textState = SpannableString(context?.getString(R.string.rephrase)))
                }
                MessageState.SUCCESS -> {
                    showTwoButtonAction(textState = SpannableString(context?.getString(R.string.rephrase)))
                }
                MessageState.PROCESSING -> {
                    showTwoButtonAction(isLoading = true, textState = SpannableString(context?.getString(R.string.please_wait)))
                }
                else -> {}
            }
        }
    }

    /**
     * Bundle.getLong returns 0 for a missing key, so 0 means no id was passed. Both history keys
     * can load a history entry, but only the first sets isFromHistory. A tone is stored only when
     * it is non-empty.
     */
    private fun loadParams() {
        arguments?.let {
            val historyId = it.getLong("KEY_BUNDLE_HISTORY_TO_REPHRASE")
            if (historyId != 0L) {
                paraphraseViewModel.getHistory(historyId)
                paraphraseViewModel.isFromHistory = true
            }

            val historyHomeToRephrase = it.getLong("KEY_BUNDLE_HOME_TO_RESULT")
            if (historyHomeToRephrase != 0L) {
                paraphraseViewModel.getHistory(historyHomeToRephrase)
            }

            val tone = it.getString("KEY_BUNDLE_TONE_FOR_FEATURE")
            if (!tone.isNullOrEmpty()) {
                paraphraseViewModel.tone = tone
            }
        }
    }

    /**
     * Passes the current tone and the rephrase endpoint key, so the prompt screen knows which
     * feature and tone it is editing.
     */
    internal fun navigateToModificationPrompt() {
        val bundle = Bundle()
        bundle.putString("KEY_BUNDLE_TONE_FOR_FEATURE", paraphraseViewModel.tone)
        bundle.putString("KEY_BUNDLE_HOME_TO_MODIFICATION_FEATURE", Endpoint.REPHRASE.key)
        navigateTo(
            destination = R.id.rephrase_fragment_to_modification_prompt,
            bundle = bundle
        )
    }

    /**
     * Receives the tone chosen on the modification screen. An empty or missing tone leaves the
     * current one unchanged.
     */
    private fun onFragmentResult() {
        setFragmentResultListener("MODIFICATION_PARAPHRASE_OR_EMAIL_TONE_TO_HOME_FRAGMENT_REQUEST_KEY") { _, bundle ->
            bundle.getString("MODIFICATION_PARAPHRASE_OR_EMAIL_TONE_TO_HOME_FRAGMENT_BUNDLE_KEY")?.let { tone ->
                if (!tone.isNullOrEmpty()) {
                    paraphraseViewModel.tone = tone
                }
            }
        }
    }

    /**
     * Arguments and the result listener are set up before the views, so the tone and the history
     * request exist before any listener can use them. The character limit, button and free-usage
     * text are refreshed after the wiring.
     */
    override fun setupView(savedInstanceState: Bundle?) {
        loadParams()
        onFragmentResult()

        getViewbinding()?.run {
            context?.let { ctx ->
                setupToolbar(
                    toolbar = toolbar,
                    title = R.string.paraphrase,
                    backgroundColor = ContextCompat.getColor(ctx, R.color.color_background_primary),
                    onBack = { showInterstitialAds(EventInterstitialAds.REPHRASE_SCREEN) }
                )
            }

            actionView.apply {
                updateActionLayout(
                    endpoint = Endpoint.REPHRASE
                )
                // this@run is the binding, so the listener can reach resultView while forwarding
                // clicks to this fragment.
                listener = ParaphraseActionListener(this@run, this@ParaphraseFragment)
            }

            resultView.setListener(object : ResultViewListener {
                override fun onVolume() {
                    stopRecordingVoice(callFrom = "onSound")
                    onResultTextToSpeak()
                }

                override fun onCopy() {
                    context?.apply {
                        this.copyToClipboard(
                            content = resultView.getResultContent(),
                            message = this.getString(R.string.your_prompt_copied)
                        )
                    }
                }

                override fun onExpand() {
                    navigateToExpandResult()
                }

                // Empty input gives INIT. Non-empty input without focus, such as text set into the
                // view, gives SUCCESS. Non-empty input with focus gives TYPING. The text is also
                // kept in contentInput, which the history collector prefers over the stored
                // paragraph.
                override fun onInputChanged(isInputEmpty: Boolean, text: String) {
                    actionButtonState = if (isInputEmpty) {
                        MessageState.INIT
                    } else {
                        (if (!resultView.hasInputFocus()) MessageState.SUCCESS else MessageState.TYPING)
                    }

                    updateActionButton()
                    paraphraseViewModel.contentInput = text
                }

                override fun onUpgrade() {
                    // The rewarded-ads path is tried first. The lambda opens the direct store for
                    // the input-upgrade case.
                    onWatchRewardAdsOrDirectStore(RewardAdsFrom.INPUT_UPGRADE) {
                        openDirectStoreLimitCondition(directStoreFrom = DirectStoreFrom.INPUT_UPGRADE)
                    }
                }

                override fun onClear() {
                    resultView.clearInput()
                    resultView.requestFocus()
                    actionButtonState = MessageState.INIT
                }

                override fun onVoiceClick() {
                    resultView.toggleRecording(
                        onRecord = { startVoice() },
                        onStopRecord = { stopVoice(logSource = "onStopRecordButton", immediately = true) }
                    )
                }

                override fun onReport() {
                    showReportContentDialog()
                }

                override fun onScan() {
                    startTextRecognition()
                }

                // The action view is shown only while the input has focus, and an empty input
                // resets the state to INIT.
                override fun onFocusChanged(hasFocus: Boolean) {
                    actionButtonState = if (resultView.getUserInputLength() == 0) {
                        MessageState.INIT
                    } else {
                        MessageState.TYPING
                    }
                    actionView.isVisible = hasFocus
                    updateActionButton()
                }
            })

            setVoiceListener(object : VoiceListener {
                override fun onVoiceStarted() {
                    startVoice()
                }

                // Ignored once a result is shown. Partial text is displayed after the committed
                // voice text, and only final text is committed. For example, with "Hello "
                // committed, the partial "wor" shows "Hello wor", and the final "world" commits
                // "Hello world".
                override fun onVoiceResult(text: String?, isFinal: Boolean) {
                    super.onVoiceResult(text, isFinal)
                    if (actionButtonState == MessageState.SUCCESS) return

                    if (!text.isNullOrEmpty()) {
                        resultView.setUserInputContent(
                            input = paraphraseViewModel.voiceRecordingContent + text
                        )

                        resultView.moveCursorToEnd()
                        if (isFinal) {
                            paraphraseViewModel.voiceRecordingContent = paraphraseViewModel.voiceRecordingContent + text
                        }
                    }
                }

                // The recording UI is stopped without a callback, and stopVoice is then called
                // with its default timing.
                override fun onVoiceStopped() {
                    super.onVoiceStopped()
                    resultView.stopRecording(null)
                    stopVoice(logSource = "onStopVoice")
                }
            })
        }

        setLimitCharacterByConfig()
        updateActionButton()
        updateFreeUsageMessage()
    }

    /**
     * The keyboard is hidden and recording stopped before super.onDestroyView, while the binding
     * these calls use is still available.
     */
    override fun onDestroyView() {
        getResultView()?.hideKeyboardDeferred()
        stopRecordingVoice(callFrom = "onDestroyView")
        super.onDestroyView()
    }

    /**
     * The purchase flag is stored in the view model before the refreshes, because
     * updateShowHideUpgradePremiumView reads it from there.
     */
    override fun hasPurchases(isPurchase: Boolean) {
        super.hasPurchases(isPurchase)
        paraphraseViewModel.isPurchased = isPurchase
        updateActionButton()
        setLimitCharacterByConfig(isPurchase)
        updateShowHideUpgradePremiumView()
    }

    override fun onLoadedPackagePrice(isEmpty: Boolean) {
        paraphraseViewModel.isPackedPriceLoadedEmpty = isEmpty
        updateShowHideUpgradePremiumView()
    }

    /**
     * The upgrade button is hidden when the user has purchased or no package prices were loaded,
     * and shown otherwise.
     */
    private fun updateShowHideUpgradePremiumView() {
        getViewbinding()?.apply {
            if (paraphraseViewModel.isPurchased || paraphraseViewModel.isPackedPriceLoadedEmpty) {
                resultView.hideUpgradeButton()
            }
            else {
                resultView.showUpgradeButton()
            }
        }
    }

    /**
     * Recognized text goes to onTextRecognition. If the feature limit opens the direct store, its
     * callback restarts text recognition.
     */
    fun startTextRecognition() {
        navigateToTextRecognition(
            listener = object : TextRecognitionCallback {
                override fun onTextRecognized(data: String?) {
                    onTextRecognition(data)
                }
            },

            callbackDirectStore = {
                openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT) {
                    startTextRecognition()
                }
            },
            endpoint = Endpoint.REPHRASE
        )
    }

    /**
     * The free-usage message is refreshed on every call.
     */
    override fun updateFreeUsage() {
        if (actionButtonState == MessageState.INIT) {
            updateActionButton()
        }
        updateFreeUsageMessage()
    }

    override fun isHideBannerAdsWhenShowKeyboard() = true
}
