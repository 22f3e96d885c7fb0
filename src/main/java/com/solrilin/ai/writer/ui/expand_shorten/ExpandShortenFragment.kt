/*
 * Lets the user type, scan or dictate text, ask for an expanded or shortened version of it, and
 * then read, copy, hear or open the result. Events from the ResultView, the action view and the
 * voice listener all set one actionButtonState, and updateActionButton turns that state into the
 * two-button layout and its loading spinners. A request goes through validToRequest, which sends
 * free users with no usage left to rewarded ads or the direct store, or else calls doAfterRequest
 * to have the view model generate text. Results, loading flags and failures come back through the
 * StateFlows collected in setupDataObserver, which also records usage, saves history and
 * re-enables input.
 */
package com.solrilin.ai.writer.ui.expand_shorten

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.FeatureBaseFragment
import com.solrilin.ai.writer.databinding.FragmentExpandShortenBinding
import com.solrilin.ai.writer.ext.navigateTo
import com.solrilin.ai.writer.ext.onDelay
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.EventInterstitialAds
import com.solrilin.ai.writer.models.ExpandShortenPart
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
import unnamed.EventTracker
import unnamed.FeatureActionListener
import unnamed.Logger
import unnamed.PurchaseState2
import unnamed.ResponseExtractor
import unnamed.ResultViewListener
import unnamed.TextRecognitionCallback
import unnamed.VoiceListener
import unnamed.UsageTracker
import unnamed.copyToClipboard
import unnamed.getErrorMessage
import unnamed.getErrorTitle
import unnamed.show
import unnamed.showMessage

class ExpandShortenFragment :
    FeatureBaseFragment<FragmentExpandShortenBinding>(FragmentExpandShortenBinding::class.java) {
    private val viewModel: ExpandShortenViewModel by viewModel()
    /**
     * Holds the type of the latest request, so that PROCESSING shows a spinner only on the button
     * that started it. It stays null until the first request.
     */
    private var requestType: ExpandShortenRequestType? = null
    /**
     * Sole input to updateActionButton. Input, focus, voice, result and error handlers each set
     * this field before refreshing the buttons.
     */
    private var actionButtonState: MessageState = MessageState.INIT

    /**
     * True only when the account is not premium, free usage is zero or below, and package prices
     * loaded non-empty. For example, a free user with getFreeUsage() of 0 and loaded prices gets
     * true, but if prices loaded empty the request goes ahead.
     */
    private fun conditionForDirectStore(): Boolean {
        return !isPremiumAccount() && getFreeUsage() <= 0 && !viewModel.isPackedPriceLoadedEmpty
    }

    /**
     * Stores the type and moves to PROCESSING before sending, but the buttons are not redrawn
     * here; handleLoading does that once a loading emission arrives. Input stays disabled until
     * the success path or handleThrowable enables it again.
     */
    private fun doAfterRequest(requestType: ExpandShortenRequestType) {
        this.requestType = requestType
        actionButtonState = MessageState.PROCESSING
        resultView?.disableInput()
        viewModel.genPhrase(
            genExpandShortenPart(),
            EndpointConfigHelper.getEndpointConfig(getEndpointByRequestType(requestType))
        )

        pauseTextToVoice()
    }

    /**
     * Null input, level or tone become empty strings, so the payload never carries nulls.
     */
    private fun genExpandShortenPart(): ExpandShortenPart {
        return ExpandShortenPart(
            input = resultView?.getUserInput().orEmpty(),
            level = viewModel.level.orEmpty(),
            tone = viewModel.tone.orEmpty()
        )
    }

    /**
     * Every type other than EXPAND maps to Endpoint.SHORTEN.
     */
    private fun getEndpointByRequestType(requestType: ExpandShortenRequestType): Endpoint {
        return if (requestType == ExpandShortenRequestType.EXPAND)
            Endpoint.EXPAND
        else Endpoint.SHORTEN
    }

    internal val resultView: ResultView?
        get() = getViewbinding()?.resultView

    /**
     * Every flag reaches setRequesting, but only a true flag with a live view forces PROCESSING. A
     * false flag leaves the state to the success or error path.
     */
    internal fun handleLoading(isLoading: Boolean) {
        setRequesting(isLoading)
        if (isLoading && getViewbinding() != null) {
            actionButtonState = MessageState.PROCESSING
            updateActionButton()
        }
    }

    /**
     * The report is always tagged with Endpoint.EXPAND, whichever button started the request.
     */
    internal fun handleThrowable(throwable: Throwable) {
        ErrorReporter.report(
            context,
            getErrorMessage(throwable, resources),
            Endpoint.EXPAND,
            throwable
        )

        // Runs before the binding check, so the view model finishes the request even when the view
        // is gone.
        viewModel.requestDone()
        getViewbinding()?.apply {
            root.showMessage(getErrorTitle(throwable, resources))
            resultView.enableInput()
            // After the 500 ms delay the buttons return to TYPING, so the user can retry with the
            // same input.
            lifecycleScope.launch {
                delay(500)
                actionButtonState = MessageState.TYPING
                updateActionButton()
            }
        }
    }

    /**
     * Reads the navigation arguments into view model state. Empty strings are skipped, so a blank
     * tone or level never overwrites the current one.
     */
    private fun loadParams() {
        arguments?.apply {
            // An id of 0 means no history entry was passed
            val idExpandShortenHistory = getLong("KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN")
            if (idExpandShortenHistory != 0L) {
                viewModel.getHistory(idExpandShortenHistory)
                viewModel.isFromHistory = true
            }
            // This id also loads history but leaves isFromHistory unchanged. If both ids are
            // present, getHistory is called twice.
            val idHistory = getLong("KEY_BUNDLE_HOME_TO_RESULT")
            if (idHistory != 0L) {
                viewModel.getHistory(idHistory)
            }
            // setupView reads the endpoint set here to pick the toolbar title.
            getString("KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN_TYPE")?.apply {
                if (isNotEmpty()) {
                    viewModel.expandShortenType = EndpointConfigHelper.getEndpoint(this)
                }
            }

            getString("KEY_BUNDLE_MODIFY_TONE_TO_MODIFICATION")?.apply {
                if (isNotEmpty()) {
                    viewModel.tone = this
                }
            }
            getString("KEY_BUNDLE_MODIFY_LEVEL_TO_MODIFICATION")?.apply {
                if (isNotEmpty()) {
                    viewModel.level = this
                }
            }
        }
    }

    private fun navigateToExpandResult() {
        val bundle = Bundle().apply {
            putString("INPUT", resultView?.getUserInput())
            putString("OUTPUT", resultView?.getResultContent().toString())
        }
        navigateTo(R.id.expandshorten_fragment_to_expand_output_fragment, bundle)
    }

    /**
     * Sends the current level, tone and EXPAND feature key. The values chosen on that screen
     * return through the listeners registered in onFragmentResult.
     */
    internal fun navigateToModificationPrompt() {
        val bundle = Bundle().apply {
            putString("KEY_BUNDLE_MODIFY_LEVEL_TO_MODIFICATION", viewModel.level)
            putString("KEY_BUNDLE_MODIFY_TONE_TO_MODIFICATION", viewModel.tone)
            putString("KEY_BUNDLE_HOME_TO_MODIFICATION_FEATURE", Endpoint.EXPAND.key)
        }
        navigateTo(
            R.id.expand_shorten_fragment_to_modification_prompt_fragment,
            bundle
        )
    }

    /**
     * Applies the level or tone returned by the modification prompt. An empty or missing result
     * keeps the current value.
     */
    private fun onFragmentResult() {
        setFragmentResultListener("MODIFICATION_MODIFY_LEVEL_TO_HOME_FRAGMENT_REQUEST_KEY") { _, bundle ->
            val result = bundle.getString("MODIFICATION_MODIFY_LEVEL_TO_HOME_FRAGMENT_BUNDLE_KEY")
            result?.apply {
                if (isNotEmpty()) viewModel.level = this
            }
        }
        setFragmentResultListener("MODIFICATION_MODIFY_TONE_TO_HOME_FRAGMENT_REQUEST_KEY") { _, bundle ->
            val result = bundle.getString("MODIFICATION_MODIFY_TONE_TO_HOME_FRAGMENT_BUNDLE_KEY")
            result?.apply {
                if (isNotEmpty()) viewModel.tone = this
            }
        }
    }

    /**
     * When remote config reports GCP speech, non-premium users go to the direct store instead.
     * Otherwise a non-empty result is spoken and the screen kept on.
     */
    private fun onResultTextToSpeak() {
        if (!isPremiumAccount() && AppRemoteConfig.isSpeakUsingGCP()) {
            openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT)
            return
        }
        val message = resultView?.getResultContent()
        message?.apply {
            if (isNotEmpty()) {
                textToSpeak(toString())
                keepScreenOn()
            }
        }
    }

    /**
     * When the view is gone, nothing changes, not even actionButtonState. Otherwise SUCCESS shows
     * both buttons idle.
     */
    internal fun onShowResult(textResult: String) {
        resultView?.apply {
            setResultContent(textResult)
            actionButtonState = MessageState.SUCCESS
            updateActionButton()
        }
    }

    /**
     * A null or empty scan is ignored. Otherwise the scanned text replaces the input and the
     * buttons switch to TYPING.
     */
    private fun onTextRecognition(text: String?) {
        if (text.isNullOrEmpty().not()) {
            resultView?.apply {
                setUserInputContent(text!!)
                moveCursorToEnd()
                actionButtonState = MessageState.TYPING
                updateActionButton()
            }
        }
    }

    /**
     * The store is always opened with Endpoint.EXPAND. Its callback hides the upgrade button and
     * then runs afterAction, which scan and voice use to retry themselves.
     */
    private fun openDirectStoreLimitCondition(
        condition: DirectStoreFrom,
        afterAction: (() -> Unit)? = null
    ) {
        openDirectStoreWithLimit(condition, Endpoint.EXPAND, object : DirectStoreCallback {
            override fun onCallback() {
                getViewbinding()?.resultView?.hideUpgradeButton()
                afterAction?.invoke()
            }
        })
    }

    /**
     * An explicit purchase flag takes priority over the current premium check, so hasPurchases can
     * apply a new status right away.
     */
    private fun setLimitCharacterByConfig(isPurchase: Boolean? = null) {
        val characterLimitExpandShorten =
            EndpointConfigHelper.characterLimitExpandShorten(isPurchase ?: isPremiumAccount())
        resultView?.setLimitedCharacters(characterLimitExpandShorten)
    }

    /**
     * The layout is always built for EXPAND. The left spinner marks an expand request and the
     * right one a shorten request.
     */
    private fun showTwoButtonAction(
        isExpandLoading: Boolean = false,
        isShortenLoading: Boolean = false,
    ) {
        getViewbinding()?.actionView?.apply {
            updateActionLayout(
                endpoint = Endpoint.EXPAND,
                isActionLeftLoading = isExpandLoading,
                isActionRightLoading = isShortenLoading
            )
            show()
        }
    }

    internal fun stopRecordingVoice(from: String? = null) {
        getViewbinding()?.resultView?.stopRecording { stopVoice(from, false) }
    }

    /**
     * TYPING and SUCCESS both show idle buttons. INIT and any other state leave the view as it is.
     * Example: PROCESSING with requestType SHORTEN gives isShortenLoading true and isExpandLoading
     * false.
     */
    private fun updateActionButton() {
        if (getViewbinding() == null) return
        when (actionButtonState) {
            MessageState.TYPING -> showTwoButtonAction()
            MessageState.PROCESSING -> showTwoButtonAction(
                isExpandLoading = requestType == ExpandShortenRequestType.EXPAND,
                isShortenLoading = requestType == ExpandShortenRequestType.SHORTEN,
            )

            MessageState.SUCCESS -> showTwoButtonAction()
            else -> Unit
        }
    }

    private fun updateFreeUsageMessage() {
        resultView?.setUpgradeText(freeUsageMessage())
    }

    /**
     * Uses the same price check as conditionForDirectStore. The button shows only for unpurchased
     * users with non-empty prices.
     */
    private fun updateShowHideUpgradePremiumView() {
        resultView?.apply {
            if (viewModel.isPurchased.not() && viewModel.isPackedPriceLoadedEmpty.not()) {
                showUpgradeButton()
            } else {
                hideUpgradeButton()
            }
        }
    }

    /**
     * Example: a free user at zero usage with a reward available who taps shorten sees rewarded
     * ads from RewardAdsFrom.SHORTEN, and no request is sent from here. Without a reward, the
     * store opens for the matching endpoint and its callback sends the request. Otherwise the
     * request goes out at once and, after onDelay, the view model decides whether to show an
     * interstitial.
     */
    internal fun validToRequest(requestType: ExpandShortenRequestType) {
        if (conditionForDirectStore()) {
            if (PurchaseState2.isRewardAvailable())
                showDirectStoreRewardedAds(
                    if (requestType == ExpandShortenRequestType.EXPAND)
                        RewardAdsFrom.EXPAND else RewardAdsFrom.SHORTEN
                )
            else {
                openDirectStoreWithLimit(
                    DirectStoreFrom.LIMIT,
                    getEndpointByRequestType(requestType),
                    object : DirectStoreCallback {
                        override fun onCallback() {
                            doAfterRequest(requestType)
                        }
                    })
            }
        } else {
            doAfterRequest(requestType)

            onDelay {
                viewModel.validToShowInterAds(true) {
                    showInterstitialAds(EventInterstitialAds.EXPAND_SHORTEN_SCREEN)
                }
            }
        }
    }

    /**
     * Passes the new flag straight to the character limit rather than querying premium status
     * again.
     */
    override fun hasPurchases(isPurchase: Boolean) {
        super.hasPurchases(isPurchase)
        viewModel.isPurchased = isPurchase
        updateActionButton()
        setLimitCharacterByConfig(isPurchase)
        updateShowHideUpgradePremiumView()
    }

    /**
     * Hides the keyboard and stops any recording, tagged onDestroyView, before the base class
     * tears down the view.
     */
    override fun onDestroyView() {
        resultView?.hideKeyboardDeferred()
        stopRecordingVoice("onDestroyView")
        super.onDestroyView()
    }

    /**
     * The stored flag feeds conditionForDirectStore as well as upgrade button visibility.
     */
    override fun onLoadedPackagePrice(isEmpty: Boolean) {
        viewModel.isPackedPriceLoadedEmpty = isEmpty
        updateShowHideUpgradePremiumView()
    }

    override fun setupDataObserver() {
        super.setupDataObserver()

        // Without the true argument used after a request, this checks for an interstitial when the
        // screen opens.
        viewModel.validToShowInterAds {
            showInterstitialAds(EventInterstitialAds.EXPAND_SHORTEN_SCREEN)
        }

        // Each collector is tied to the view lifecycle and restarts on every STARTED. A StateFlow
        // gives its latest value to each new collector, so both flows can replay after a restart.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.historyStateFlow.collectLatest {
                    Logger.log("LOG_STATE_FLOW", "Id:${this@ExpandShortenFragment.javaClass.name} $it")

                    // A history entry is shown only when no request is in progress. The input
                    // prefers contentInput, which onInputChanged keeps up to date, over the saved
                    // paragraphInput. An empty resultOutput shows nothing.
                    if (it != null && viewModel.isTriggerRequested.not()) {
                        it.resultOutput?.apply {
                            if (isNotEmpty()) {
                                resultView?.apply {
                                    setUserInputContent(viewModel.contentInput ?: it.paragraphInput.orEmpty())
                                }
                                onShowResult(this)
                            }
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.completionStateFlow.collectLatest {
                    Logger.log("LOG_STATE_FLOW", "Id:${this@ExpandShortenFragment.javaClass.name} $it")
                    when (it) {
                        is ResponseResource.Success -> {
                            it.getValueOrNull()?.also { completionResponse ->
                                val message =
                                    ResponseExtractor.extractText(completionResponse).orEmpty()
                                // A success with empty text is dropped entirely, including its
                                // loading update.
                                if (message.isNotEmpty()) {
                                    // A replayed success can reach this point again. The
                                    // isRequested check decides whether usage, free count, history
                                    // saving and requestDone run, or whether the text is only
                                    // redisplayed.
                                    if (viewModel.isRequested) {
                                        UsageTracker.usedTokenAndUsedQuota(
                                            completionResponse.usage,
                                            Endpoint.EXPAND
                                        )
                                        usedFreeUsage()
                                        viewModel.saveHistory(message)
                                        viewModel.requestDone()
                                    }
                                    // Input is enabled 500 ms after the result arrives rather than
                                    // at once.
                                    lifecycleScope.launch {
                                        delay(500)
                                        resultView?.enableInput()
                                    }
                                    addQuota("when view result screen")
                                    onShowResult(message)
                                    // Runs after onShowResult, so with a false flag the state
                                    // stays SUCCESS and only setRequesting updates.
                                    handleLoading(it.isLoading)
                                }
                            }
                        }

                        is ResponseResource.Fail -> {
                            // Reports and shows the error only when the failure carries a
                            // throwable. The loading flag is forwarded in both cases.
                            it.getThrowableOrNull()?.also { it1 -> handleThrowable(it1) }
                            handleLoading(it.isLoading)
                        }

                        else -> {
                            // Covers the remaining states: a true loading flag here moves the
                            // buttons to PROCESSING.
                            handleLoading(it.isLoading)
                        }
                    }
                }
            }
        }
        // Counted once each time setupDataObserver runs, with the reason string as its label.
        addQuota("when open screen")
    }

    override fun setupView(savedInstanceState: Bundle?) {
        // Must run before the title is chosen below, because the title depends on
        // expandShortenType set from the arguments.
        loadParams()
        onFragmentResult()
        getViewbinding()?.apply {
            context?.apply {
                val title = when (viewModel.expandShortenType) {
                    Endpoint.EXPAND -> R.string.expand
                    Endpoint.SHORTEN -> R.string.shorten
                    else -> R.string.expand_shorten
                }
                // Going back shows an interstitial for this screen.
                setupToolbar(
                    toolbar, title,
                    backgroundColor = ContextCompat.getColor(this, R.color.color_background_primary),
                    onBack = {
                        showInterstitialAds(EventInterstitialAds.EXPAND_SHORTEN_SCREEN)
                    }
                )
            }
            resultView.apply {
                setListener(object : ResultViewListener {
                    override fun onScan() {
                        startTextRecognition()
                    }

                    // Losing or gaining focus with empty input resets to INIT. Any text gives
                    // TYPING.
                    override fun onFocusChanged(hasFocus: Boolean) {
                        this@apply.apply {
                            actionButtonState = if (getUserInputLength() == 0) {
                                MessageState.INIT
                            } else {
                                MessageState.TYPING
                            }
                        }
                        updateActionButton()
                    }

                    override fun onVoiceClick() {
                        this@apply.toggleRecording(
                            onRecord = {
                                startVoice()
                            },
                            onStopRecord = {
                                stopVoice("onStopRecordButton", immediately = true)
                            }
                        )
                    }

                    // Clears the input and then gives it focus again.
                    override fun onClear() {
                        this@apply.apply {
                            clearInput()
                            focusInput()
                        }
                    }

                    override fun onReport() {
                        super.onReport()
                        showReportContentDialog()
                    }

                    override fun onCopy() {
                        val view = this@apply
                        view.context?.apply {
                            copyToClipboard(
                                view.getResultContent(),
                                getString(R.string.your_prompt_copied)
                            )
                        }
                    }

                    // Offers a rewarded ad first. The callback opens the store if that path is
                    // taken.
                    override fun onUpgrade() {
                        onWatchRewardAdsOrDirectStore(
                            rewardAdsFrom = RewardAdsFrom.INPUT_UPGRADE,
                            callbackDirectStore = {
                                openDirectStoreLimitCondition(
                                    DirectStoreFrom.INPUT_UPGRADE
                                )
                            }
                        )
                    }

                    override fun onExpand() {
                        navigateToExpandResult()
                    }

                    // Non-empty text without focus, such as content set from history, counts as
                    // SUCCESS. The text is also kept as contentInput for history restores.
                    override fun onInputChanged(isEmpty: Boolean, text: String) {
                        actionButtonState = if (isEmpty) {
                            MessageState.INIT
                        } else {
                            if (resultView.hasInputFocus()) {
                                MessageState.TYPING
                            } else {
                                MessageState.SUCCESS
                            }
                        }
                        updateActionButton()
                        viewModel.contentInput = text
                    }

                    // Stops any recording before reading the result aloud.
                    override fun onVolume() {
                        stopRecordingVoice("onSound")
                        onResultTextToSpeak()
                    }
                })
            }

            // Expand and shorten each track the tone, stop recording and then go through
            // validToRequest. The tone button hides the keyboard before opening the prompt.
            actionView.apply {
                updateActionLayout(endpoint = Endpoint.EXPAND)
                listener = object : FeatureActionListener {
                    override fun onExpandClick() {
                        EventTracker.track(viewModel.tone.orEmpty(), Endpoint.EXPAND)
                        stopRecordingVoice("onExpand")
                        validToRequest(ExpandShortenRequestType.EXPAND)
                    }

                    override fun onLeftRightToneClick() {
                        resultView.hideKeyboardDeferred()
                        navigateToModificationPrompt()
                    }

                    override fun onShortenClick() {
                        EventTracker.track(viewModel.tone.orEmpty(), Endpoint.SHORTEN)
                        stopRecordingVoice("onShorten")
                        validToRequest(ExpandShortenRequestType.SHORTEN)
                    }
                }
            }

            setVoiceListener(object : VoiceListener {
                override fun onVoiceResult(text: String?, isFinalResult: Boolean) {
                    super.onVoiceResult(text, isFinalResult)
                    // Once a result is shown, dictation no longer changes the input.
                    if (actionButtonState == MessageState.SUCCESS)
                        return

                    if (text.isNullOrEmpty().not()) {
                        viewModel.apply {
                            root.apply {
                                resultView.apply {
                                    // Partial results are displayed but not kept; only final ones
                                    // are appended. Example: with stored content "Hello ", a
                                    // partial "wor" shows "Hello wor", and a final "world" stores
                                    // "Hello world".
                                    setUserInputContent(voiceRecordingContent + text!!)
                                    moveCursorToEnd()
                                }
                            }
                            if (isFinalResult) {
                                voiceRecordingContent += text
                            }
                        }
                    }
                }

                // Stops the recording UI with no callback, then stops voice tagged onStopVoice.
                override fun onVoiceStopped() {
                    root.apply {
                        resultView.stopRecording(null)
                        stopVoice("onStopVoice")
                    }
                }

                override fun onVoiceStarted() {
                    startVoice()
                }
            })

            // With no argument, the limit comes from the current premium check.
            setLimitCharacterByConfig()
            updateActionButton()
        }
    }

    /**
     * When the feature limit is hit, the store opens and its callback starts recognition again, so
     * a purchase leads straight back to scanning.
     */
    fun startTextRecognition() {
        navigateToTextRecognition(object : TextRecognitionCallback {
            override fun onTextRecognized(data: String?) {
                onTextRecognition(data)
            }
        }, callbackDirectStore = {
            openDirectStoreLimitCondition(DirectStoreFrom.FEATURE_LIMIT) {
                startTextRecognition()
            }
        }, Endpoint.EXPAND)
    }

    /**
     * Clears the accumulated dictation so each session starts fresh, then hands off to the
     * endpoint overload. A store callback retries this method, and callbackUpdateUi starts the
     * recording UI. Returns the overload's result.
     */
    fun startVoice(): Boolean {
        resultView?.hideKeyboardDeferred()
        viewModel.clearRecordingVoiceContent()
        return startVoice(
            Endpoint.EXPAND,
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
     * Refreshes the buttons only in INIT, but always refreshes the usage message.
     */
    override fun updateFreeUsage() {
        if (actionButtonState == MessageState.INIT) {
            updateActionButton()
        }
        updateFreeUsageMessage()
    }

    /**
     * Answers true to the base class query about hiding banner ads while the keyboard shows.
     */
    override fun isHideBannerAdsWhenShowKeyboard(): Boolean {
        return true
    }
}
