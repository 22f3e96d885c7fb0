/*
 * A text input widget built on FrameLayout: it inflates its layout, sends every button and focus
 * event to a FeatureInputListener, and keeps the clear, scan, voice, upgrade, description and
 * bottom-bar views in step with the text. The InputTextWatcher reads the flags premium, scanShown,
 * upgradeShown, descriptionShown and recording on each edit, so a setter's flag change shows up
 * fully on the next edit. toggleRecording, startRecording and stopRecording change the recording
 * state and, unless they return early, reach updateVoiceButton, which swaps the voice, scan and
 * clear views for the wave view. Saved state holds only the text, under this view's own id, and
 * the constraint helpers move the bottom bar and upgrade block within clRoot.
 */
package com.solrilin.ai.writer.ui.homefeature.widgets

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import co.solvaza.library.extension.showKeyboard
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.LayoutFeatureInputViewBinding
import com.solrilin.ai.writer.models.Endpoint
import unnamed.FeatureInputListener
import unnamed.applyToView
import unnamed.applyConstraint
import unnamed.clearBottomConstraint
import unnamed.clearTopConstraint
import unnamed.constrainBelow
import unnamed.constrainToParentBottom
import unnamed.countCharacters
import unnamed.hide
import unnamed.hideViews
import unnamed.setMaxLength
import unnamed.setOnClick
import unnamed.show
import unnamed.showViews

class FeatureInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Attaching to this view makes the inflated layout its child; the binding is shared with the
     * text watcher.
     */
    private val binding = LayoutFeatureInputViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Set by showDescriptionIfEmpty and hideDescription; the watcher shows tvDescription only
     * while this is true and the text is empty.
     */
    private var descriptionShown = false

    /**
     * Right-hand number in tvCount; setLimitedCharacters also passes it to setMaxLength.
     */
    private var characterLimit = 1000

    /**
     * When true, the watcher and showUpgradeIfEmpty keep flUpgrade from showing, and a touch-up
     * may show flBottom.
     */
    private var premium = false

    /**
     * When true, the watcher strips every space and line break from the text.
     */
    private var singleLine = false

    private var listener: FeatureInputListener? = null

    /**
     * While true, the watcher keeps ivClear gone and leaves flVoice as updateVoiceButton set it.
     */
    private var recording = false

    private var upgradeShown = true

    private var scanShown = true

    private var choosePromptShown = true

    init {
        setupRootView()
        setupVoiceButton()
        setupBottomSheet()
        setupWaveVoiceButton()
        setupUpgradeButton()
        setupClearButton()
        setupScanButton()
        setupChoosePromptButton()
        setupEditText()
        // Runs last, after the views are bound, to set the idle layout: with scanShown true and no
        // text, flVoice and ivScan show, the wave view hides and ivClear is gone.
        updateVoiceButton(false)
    }

    private fun setupRootView() {
        binding.clRoot.setOnClickListener {
            handleRootClick(it)
        }
    }

    private fun handleRootClick(view: View) {
        // Asks for focus on this container, not on edtInput, before notifying the listener.
        requestFocus()
        listener?.onRootClick()
    }

    private fun setupVoiceButton() {
        binding.flVoice.setOnClick {
            listener?.onVoiceClick()
        }
    }

    private fun setupBottomSheet() {
        binding.flBottom.hide()
    }

    private fun setupWaveVoiceButton() {
        // Uses the same callback as flVoice; flVoice shows while idle and the wave view while
        // recording, so the listener decides whether to start or stop.
        binding.cvWaveVoice.setOnClick {
            listener?.onVoiceClick()
        }
    }

    private fun setupUpgradeButton() {
        binding.tvUpgrade.setOnClickListener {
            handleUpgradeClick(it)
        }
    }

    private fun handleUpgradeClick(view: View) {
        listener?.onUpgradeClick()
    }

    private fun setupClearButton() {
        binding.ivClear.setOnClickListener {
            handleClearClick(it)
        }
    }

    private fun handleClearClick(view: View) {
        listener?.onClearClick()
    }

    private fun setupScanButton() {
        binding.ivScan.setOnClickListener {
            handleScanClick(it)
        }
    }

    private fun handleScanClick(view: View) {
        listener?.onScanClick()
    }

    private fun setupChoosePromptButton() {
        binding.llChoosePrompt.setOnClick {
            listener?.onChoosePromptClick()
        }
    }

    private fun setupEditText() {
        with(binding.edtInput) {
            addTextChangedListener(InputTextWatcher(binding, this@FeatureInputView, this))
            onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
                handleFocusChange(view, hasFocus)
            }
            setOnTouchListener { view, event ->
                handleEditTouch(binding, view, event)
            }
        }
    }

    private fun handleFocusChange(view: View, hasFocus: Boolean) {
        listener?.onFocusChanged(hasFocus)
    }

    private fun handleEditTouch(
        binding: LayoutFeatureInputViewBinding,
        view: View,
        event: MotionEvent
    ): Boolean {
        // Only the finger lift counts; flBottom shows here only for a premium user with text.
        if (event.action == MotionEvent.ACTION_UP) {
            val characters = binding.edtInput.text?.countCharacters() ?: 0
            binding.flBottom.visibility = if (characters > 0 && premium) VISIBLE else GONE
            listener?.onEditTouchUp()
        }
        // Returning false lets the EditText still handle the touch, so focus and cursor placement
        // work as usual.
        return false
    }

    /**
     * A nested class without inner, so it holds the outer view explicitly; Kotlin still lets it
     * read that view's private flags.
     */
    private class InputTextWatcher(
        private val binding: LayoutFeatureInputViewBinding,
        private val featureInput: FeatureInputView,
        private val editText: AppCompatEditText
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // Example: with empty text, upgradeShown true and premium false, flUpgrade shows,
            // ivClear and flBottom go, ivScan shows if scanShown, and tvCount reads "0/1000" at
            // the default limit.
            val characters = s?.countCharacters() ?: 0

            with(binding) {
                flUpgrade.visibility =
                    if (characters == 0 && featureInput.upgradeShown && !featureInput.premium) VISIBLE else GONE
                // Uses raw emptiness, not the count from countCharacters.
                tvDescription.visibility =
                    if (s?.isEmpty() == true && featureInput.descriptionShown) VISIBLE else GONE
                ivClear.visibility = if (characters != 0 && !featureInput.recording) VISIBLE else GONE
                flBottom.visibility = if (characters > 0) VISIBLE else GONE
                ivScan.visibility = if (featureInput.scanShown && characters == 0) VISIBLE else GONE
                // During recording, flVoice stays as updateVoiceButton left it, so the wave view
                // is not joined by the voice button.
                if (!featureInput.recording) {
                    flVoice.visibility =
                        if (featureInput.scanShown && characters == 0) VISIBLE else GONE
                }
                tvCount.text = "%d/%d".format(characters, featureInput.characterLimit)
            }
            // Called on every edit, so the listener may get the same value many times in a row.
            featureInput.listener?.onInputEmptyChanged(characters == 0)

            // remove all spaces and line breaks
            if (featureInput.singleLine && !editText.text.isNullOrEmpty() && (editText.text?.contains(
                    " "
                ) == true || editText.text?.contains("\n") == true)
            ) {
                // setText calls this watcher again; that second pass finds no spaces or line
                // breaks, so it stops. Example: "a b\n" becomes "ab" and the cursor goes to 2.
                editText.setText(
                    editText.text.toString().replace("\n", "").replace(" ", "")
                )
                editText.setSelection(editText.text?.length ?: 0)
            }
        }
    }

    /**
     * A ConstraintSet function object; binding must be set before invoke, or the lateinit read
     * throws.
     */
    private class ConstraintUpgradeToTextContent : (ConstraintSet) -> Unit {
        lateinit var binding: LayoutFeatureInputViewBinding

        override fun invoke(constraintSet: ConstraintSet) {
            with(binding) {
                constraintSet.clearBottomConstraint(flUpgrade)
                constraintSet.constrainBelow(flUpgrade, edtInput)
            }
        }
    }

    fun hasInputFocus() = binding.edtInput.hasFocus()

    // Home holds three of these, whose inner views share ids: each keeps its own text under its own id.
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) = dispatchFreezeSelfOnly(container)

    /**
     * Thawing only this view keeps the children from restoring by id; the text comes back through
     * onRestoreInstanceState instead.
     */
    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) = dispatchThawSelfOnly(container)

    /**
     * Stores the raw, untrimmed text next to the parent state.
     */
    override fun onSaveInstanceState(): Parcelable = bundleOf("superState" to super.onSaveInstanceState(), "content" to getContent())

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The cast assumes the Bundle made by onSaveInstanceState; setContent goes through the
        // watcher, so view visibility is worked out again.
        super.onRestoreInstanceState((state as Bundle).getParcelable("superState"))
        setContent(state.getString("content").orEmpty())
    }

    fun updateVoiceButton(record: Boolean) {
        recording = record
        // When idle, flVoice and ivScan are only shown, never hidden, here; if text exists they
        // keep their current visibility.
        if (!record) {
            listOf(
                binding.flVoice,
                binding.ivScan
            ).forEach { view ->
                view.applyToView {
                    // length() counts raw chars, while the watcher uses countCharacters.
                    if (this.scanShown && binding.edtInput.length() == 0) {
                        it.show()
                    }
                }
            }
            binding.cvWaveVoice.applyToView {
                it.hide()
            }
            binding.ivClear.applyToView {
                it.visibility = if (binding.edtInput.length() != 0) VISIBLE else GONE
            }
        } else {
            listOf(
                binding.flVoice,
                binding.ivScan,
                binding.ivClear
            ).forEach { view ->
                view.applyToView {
                    it.hide()
                }
            }

            with(binding.cvWaveVoice) {
                applyToView {
                    it.show()
                }
            }
        }
        // Visibility changes can alter the view's size, so layout and redraw are both requested.
        requestLayout()
        invalidate()
    }

    fun focusInput() {
        binding.edtInput.requestFocus()
    }

    fun showKeyboard() {
        binding.edtInput.showKeyboard()
    }

    fun getContent(): String {
        return binding.edtInput.text?.toString() ?: ""
    }

    fun getInput(): String {
        // Trimmed, unlike getContent and getInputLength, which use the raw text.
        return binding.edtInput.text.toString().trim()
    }

    fun getInputLength(): Int {
        return binding.edtInput.text.toString().length
    }

    fun clearInput() {
        binding.edtInput.setText("")
    }

    fun requestKeyboard() {
        val edt = binding.edtInput
        // Posting defers the call until the EditText's queued runnable runs, after the current
        // pass.
        edt.post {
            edt.showKeyboard()
        }
    }

    fun setContent(content: SpannableStringBuilder) {
        binding.edtInput.setText(content)
    }

    fun moveCursorToEnd() {
        try {
            binding.edtInput.setSelection(binding.edtInput.text?.length ?: 0)
        } catch (ignore: Exception) { }
    }

    fun showDescriptionIfEmpty() {
        // With text present the method returns early, so descriptionShown keeps its previous
        // value.
        if (binding.edtInput.text?.isNotEmpty() == true) return
        descriptionShown = true
        binding.tvDescription.show()
    }

    fun setLimitedCharacters(limit: Int) {
        characterLimit = limit
        // Example: if countCharacters gives 5 and the limit is 500, tvCount reads "5/500".
        binding.tvCount.text = "%d/%d".format(
            binding.edtInput.text?.countCharacters() ?: 0,
            characterLimit
        )
        binding.edtInput.setMaxLength(characterLimit)
    }

    fun setChoosePromptShown(isShow: Boolean) {
        choosePromptShown = isShow
        if (isShow) {
            // spaceView follows llChoosePrompt so the gap goes away with it.
            listOf(binding.llChoosePrompt, binding.spaceView).showViews()
        } else {
            listOf(binding.llChoosePrompt, binding.spaceView).hideViews()
        }
    }

    fun setScanVoiceShown(isShow: Boolean) {
        scanShown = isShow
        arrayOf(binding.ivScan, binding.flVoice).forEach {
            // Set directly, whatever the text or recording state; the watcher applies the usual
            // rules on the next edit.
            it.visibility = if (isShow) VISIBLE else GONE
        }

    }

    fun showUpgradeIfEmpty() {
        if (binding.edtInput.text.isNullOrEmpty()) {
            upgradeShown = true
            if (!this.premium) {
                binding.flUpgrade.show()
            }
            // flBottom hides whether or not flUpgrade shows.
            binding.flBottom.hide()
        }
    }

    fun setListener(listener: FeatureInputListener) {
        this.listener = listener
    }

    /**
     * Opposite of constraintActionToTextContent: it drops flBottom's top link and pins it to the
     * parent's bottom.
     */
    fun constraintActionToBottom() {
        binding.clRoot.applyConstraint {
            with(binding) {
                clearTopConstraint(flBottom)
                constrainToParentBottom(flBottom)
            }
        }
    }

    fun constraintActionToTextContent() {
        binding.clRoot.applyConstraint {
            with(binding) {
                clearBottomConstraint(flBottom)
                constrainBelow(flBottom, edtInput)
            }
        }
    }

    /**
     * Opposite of constraintUpgradeToBriefDescription; call one of the pair per state.
     */
    fun constraintUpgradeToBottom() {
        binding.clRoot.applyConstraint {
            with(binding) {
                clearTopConstraint(flUpgrade)
                constrainToParentBottom(flUpgrade)
            }
        }
    }

    fun constraintUpgradeToBriefDescription() {
        binding.clRoot.applyConstraint {
            with(binding) {
                clearBottomConstraint(flUpgrade)
                constrainBelow(flUpgrade, tvDescription)
            }
        }
    }

    fun setInteractionDisabled(isDisable: Boolean) {
        with(binding) {
            // llChoosePrompt, flVoice and cvWaveVoice are not listed, so they stay enabled.
            val views =
                listOf(root, edtInput, flBottom, ivScan, ivClear, tvUpgrade)
            views.forEach {
                it.isEnabled = !isDisable
                it.isClickable = !isDisable
            }
        }
    }

    fun hideDescription() {
        descriptionShown = false
        binding.tvDescription.hide()
    }
    
    fun hideUpgrade() {
        upgradeShown = false
        binding.flUpgrade.hide()
    }
    
    fun setContent(content: String) {
        // Any exception from setText, including one from the watcher it triggers, is discarded.
        runCatching {
            binding.edtInput.setText(content)
        }
    }

    fun stopRecording(onAfterStopRecord: (() -> Unit)? = null) {
        // The callback runs only while recording is still true.
        if (onAfterStopRecord != null && recording) {
            onAfterStopRecord.invoke()
        }
        // The reset runs on a later main-loop message, so until then recording stays true and the
        // views stay in recording mode.
        Handler(Looper.getMainLooper()).post {
            resetRecordingState()
        }
    }

    private fun resetRecordingState() {
        recording = false
        updateVoiceButton(false)
    }

    val isInputEmpty: Boolean
        get() = binding.edtInput.text?.isEmpty() == true

    fun toggleRecording(onRecord: (() -> Boolean)?, onStopRecord: (() -> Unit)?) {
        // Example: idle, the flag flips to true; if onRecord returns false it goes back to false
        // and no views change. A null onRecord gives null == false, which is false, so recording
        // goes on.
        recording = !recording
        if (recording) {
            if (onRecord?.invoke() == false) {
                recording = false
                return
            }
        } else {
            onStopRecord?.invoke()
        }
        updateVoiceButton(recording)
    }

    fun startRecording() {
        if (recording) return
        // updateVoiceButton sets recording to true, so a second call returns early.
        updateVoiceButton(true)
    }

    fun setEndpointHint(endpoint: Endpoint) {
        // The description shows only for empty text, but its text is still replaced each time.
        showDescriptionIfEmpty()
        binding.tvDescription.text = when (endpoint) {
            Endpoint.WRITING -> {
                context.getString(R.string.eg_write_an_essay_about_the_history_of_human_evolution)
            }

            Endpoint.REPHRASE -> {
                context.getString(R.string.eg_rewrite_this_professionally_i_would_like_to_request_a_day_off_today_because_i_am_sick)
            }

            // EXPAND and SHORTEN share one example string.
            Endpoint.EXPAND, Endpoint.SHORTEN -> {
                context.getString(R.string.eg_expand_with_examples_and_details_the_earth_is_getting_hotter_each_day)
            }

            Endpoint.EMAIL -> {
                context.getString(R.string.eg_write_an_email_to_ask_pay_raise)
            }
        }
    }

    fun setUpgradeText(content: SpannableString) {
        binding.tvUpgrade.text = content
    }
}
