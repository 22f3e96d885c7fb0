/*
 * A custom Android view with a text input on one side and a result text on the other, plus voice,
 * scan, clear, copy, volume, expand, report and upgrade controls. Every tap on one of these
 * controls is forwarded to a single ResultViewListener. Visibility of the controls comes from four
 * pieces of state: the input length and the isRecording, voiceEnabled and locked flags. Both a
 * TextWatcher on each edit and onUpdateVoiceButton read these flags. Recording can start through
 * toggleRecording or startRecording, and it can end through toggleRecording or stopRecording. All
 * of these routes finish in onUpdateVoiceButton.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import co.solvaza.library.extension.hideKeyboard
import co.solvaza.library.extension.showKeyboard
import com.solrilin.ai.writer.databinding.LayoutTextResultBinding
import unnamed.RecordingController
import unnamed.ResultViewListener
import unnamed.applyToView
import unnamed.collapseView
import unnamed.expandView
import unnamed.countCharacters
import unnamed.hide
import unnamed.lockViews
import unnamed.setMaxLength
import unnamed.setOnClick
import unnamed.show

class ResultView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), RecordingController {

    private val binding =
        LayoutTextResultBinding.inflate(LayoutInflater.from(context), this, true)

    private var listener: ResultViewListener? = null
    private var voiceEnabled: Boolean = true

    /**
     * Upper bound shown in the counter text. It is applied to the input only through
     * setLimitedCharacters.
     */
    private var maxLength = 1000
    private var isRecording = false
    /**
     * Set only by lockInput and never cleared within this class. While it is true, the watcher and
     * updateClearButton never show the clear icon.
     */
    private var locked = false
    /**
     * A nested class can read ResultView's private fields, so each edit recomputes visibility from
     * the view's current flags.
     */
    private class InputTextWatcher(
        private val binding: LayoutTextResultBinding,
        private val view: ResultView
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        override fun afterTextChanged(s: Editable?) {
            // A null Editable counts as zero characters, so every control is treated as it would
            // be for an empty input.
            val textCount = s?.countCharacters() ?: 0
            binding.tvCount.visibility = if (textCount > 0) View.VISIBLE else View.GONE
            binding.icClear.visibility = if (textCount > 0 && !view.isRecording && !view.locked) View.VISIBLE else View.GONE
            binding.ivScan.visibility = if (view.voiceEnabled && textCount == 0) View.VISIBLE else View.GONE
            // This is skipped while recording, so an edit cannot bring back the voice icon that
            // onUpdateVoiceButton(true) hid.
            if (!view.isRecording) binding.icVoice.visibility = if (view.voiceEnabled && textCount == 0) View.VISIBLE else View.GONE
            // For example, 12 characters with maxLength 1000 gives "12/1000".
            binding.tvCount.text = String.format("%d/%d", textCount, view.maxLength)
            // Passes the untrimmed text together with an empty flag. Because setText also runs
            // this watcher, clearInput makes the listener receive (true, "").
            view.listener?.onInputChanged(textCount == 0, s?.toString() ?: "")
        }
    }

    init {
        binding.cvWaveVoice.setOnClick {
            listener?.onVoiceClick()
        }

        binding.icVoice.setOnClick {
            listener?.onVoiceClick()
        }

        binding.icClear.setOnClickListener { onClearClick(it) }
        binding.ivScan.setOnClickListener { onScanClick(it) }
        binding.ivReport.setOnClickListener { onReportClick(it) }

        val inputText = binding.edtUserInput
        inputText.addTextChangedListener(InputTextWatcher(binding, this))
        inputText.setOnFocusChangeListener { view, hasFocus -> onFocusChanged(view, hasFocus) }

        // If the layout inflates the explanation as visible, it is collapsed and the arrow
        // rotation is reset to 0. This keeps onExplanationClick's rotation check consistent from
        // the first tap.
        if (binding.tvExplanation.visibility == View.VISIBLE) {
            binding.tvExplanation.collapseView {
                binding.ivDropDown.rotation = 0f
            }
        }

        binding.flExplanation.setOnClickListener { onExplanationClick(binding, it) }

        binding.ivExpand.setOnClickListener { onExpandClick(it) }
        binding.ivVolume.setOnClickListener { onVolumeClick(it) }
        binding.ivCopy.setOnClickListener { onCopyClick(it) }
        binding.tvUpgrade.setOnClickListener { onUpgradeClick(it) }

        // Initialize voice button state
        onUpdateVoiceButton(false)
    }

    private fun onClearClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onClear()
    }

    private fun onCopyClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onCopy()
    }

    private fun onUpgradeClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onUpgrade()
    }

    private fun onScanClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onScan()
    }

    private fun onReportClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onReport()
    }

    private fun onFocusChanged(@Suppress("UNUSED_PARAMETER") view: View, hasFocus: Boolean) {
        listener?.onFocusChanged(hasFocus)
    }

    private fun onExplanationClick(binding: LayoutTextResultBinding, @Suppress("UNUSED_PARAMETER") view: View) {
        // The arrow rotation acts as the expanded/collapsed state. It changes only inside the
        // expand and collapse callbacks, where 0 means collapsed and 180 means expanded.
        if (binding.ivDropDown.rotation == 0f)
            binding.tvExplanation.expandView {
                binding.ivDropDown.rotation = 180f
            }
        else binding.tvExplanation.collapseView {
            binding.ivDropDown.rotation = 0f
        }
    }

    private fun onExpandClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onExpand()
    }

    private fun onVolumeClick(@Suppress("UNUSED_PARAMETER") view: View) {
        listener?.onVolume()
    }

    override fun stopRecording(onStopRecord: (() -> Unit)?) {
        // The stop callback runs only if recording was active when this method was called.
        onStopRecord?.takeIf { isRecording }?.apply { invoke() }
        // Reset the voice button state on the main thread
        Handler(Looper.getMainLooper()).post {
            finishRecording()
        }
    }

    private fun finishRecording() {
        isRecording = false
        onUpdateVoiceButton(false)
    }

    fun getResultContent(): String {
        return binding.tvResult.text?.toString() ?: ""
    }

    fun hasInputFocus(): Boolean {
        return binding.edtUserInput.hasFocus()
    }

    fun getUserInput(): String {
        // Trimmed, unlike getUserInputLength and the watcher. For example, input "  ab " gives
        // "ab" here but a length of 5 there.
        return binding.edtUserInput.text.toString().trim()
    }

    @Suppress("unused")
    fun getUserInputLength(): Int {
        return binding.edtUserInput.text.toString().length
    }

    /**
     * In the idle branch, icons that fail the condition are not hidden here; only the watcher
     * hides them on the next edit.
     */
    fun onUpdateVoiceButton(record: Boolean) {
        isRecording = record
        if (!record) {
            listOf(binding.icVoice, binding.ivScan).apply {
                forEach { view ->
                    view.applyToView { icv ->
                        if (voiceEnabled && binding.edtUserInput.length() == 0)
                            icv.show()
                    }
                }
            }
            binding.cvWaveVoice.applyToView { wave -> wave.hide() }
        } else {
            // Show wave voice and hide voice button
            listOf(binding.icVoice, binding.ivScan).apply {
                forEach { view ->
                    view.applyToView { icv -> icv.hide() }
                }
            }
            binding.cvWaveVoice.applyToView { wave -> wave.show() }
        }

        // updateClearButton can only show the clear icon, so leaving recording may reveal it, but
        // entering recording does not hide it.
        updateClearButton()
        requestLayout()
        invalidate()
    }

    fun showResult(result: String) {
        // Once cleared, voiceEnabled stays false inside this class, so the watcher and
        // onUpdateVoiceButton keep the voice and scan icons from reappearing. It does not set
        // locked.
        voiceEnabled = false
        val viewsToLock = listOf(binding.edtUserInput, binding.icVoice, binding.ivScan, binding.tvCount, binding.icClear, binding.divider)
        viewsToLock.lockViews()
        setResultContent(result)
    }

    fun focusInput() {
        binding.edtUserInput.showKeyboard()
    }

    fun moveCursorToEnd() {
        // Any exception thrown by setSelection is swallowed, and the cursor stays where it was.
        runCatching {
            binding.edtUserInput.setSelection(binding.edtUserInput.text?.length ?: 0)
        }
    }

    fun showUpgradeButton() {
        binding.tvUpgrade.show()
    }

    fun toggleRecording(
        onRecord: (() -> Boolean)? = null,
        onStopRecord: (() -> Unit)? = null
    ) {
        // The flag is flipped before the callbacks run. If onRecord returns false, the flag is
        // reverted and the method returns without a UI update. A null onRecord counts as success,
        // so the UI switches to recording anyway.
        isRecording = !isRecording

        if (isRecording) {
            val ok = onRecord?.invoke() ?: true
            if (!ok) {
                isRecording = false
                return
            }
        } else {
            // On the stop path the callback runs unconditionally, and then the UI returns to the
            // idle state.
            onStopRecord?.invoke()
        }

        onUpdateVoiceButton(isRecording)
    }

    fun startRecording() {
        // Only the UI changes here; unlike toggleRecording, no start callback is invoked.
        if (isRecording) return
        onUpdateVoiceButton(true)
    }

    fun setUpgradeText(spannable: SpannableString) {
        binding.tvUpgrade.setText(spannable)
    }

    private fun updateClearButton() {
        val hasText = binding.edtUserInput.text?.isNotEmpty() ?: false
        if (hasText && !isRecording && !locked) binding.icClear.show()
    }

    fun clearInput() {
        binding.edtUserInput.setText("")
    }

    fun setColorResult(@ColorInt color: Int) {
        binding.tvResult.setTextColor(color)
    }

    fun setGrammarExplain(text: String?) {
        binding.tvExplanation.text = text.orEmpty()
        binding.explanationGroup.show()
    }

    fun setLimitedCharacters(characters: Int) {
        // The counter text picks up the new limit only on the next edit, because it is set only in
        // the watcher.
        maxLength = characters
        binding.edtUserInput.setMaxLength(maxLength)
    }

    fun setListener(newListener: ResultViewListener) {
        listener = newListener
    }

    fun setResultContent(spannable: SpannableStringBuilder) {
        binding.tvResult.text = spannable
    }

    fun setUserInputContent(input: String) {
        binding.edtUserInput.setText(input)
    }

    fun hideKeyboardDeferred() {
        // Posted to the input's message queue, so the keyboard is hidden only after the current
        // work on the UI thread finishes.
        binding.edtUserInput.post {
            binding.edtUserInput.hideKeyboard()
        }
    }

    fun lockInput() {
        // lockInput sets the flag first, then disables the input and hides the clear icon. Later
        // edits and voice-button updates check this flag and keep the clear icon hidden.
        locked = true
        disableInput()
        hideClearButton()
    }

    fun disableInput() {
        binding.edtUserInput.isEnabled = false
        binding.icClear.isEnabled = false
        hideKeyboardDeferred()
    }

    fun enableInput() {
        // Restores focusability as well as the enabled state. This does not clear locked, so the
        // clear icon stays suppressed after a lockInput.
        binding.edtUserInput.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isEnabled = true
        }
        binding.icClear.isEnabled = true
    }

    fun hideClearButton() {
        binding.icClear.hide()
    }

    fun hideUpgradeButton() {
        binding.tvUpgrade.hide()
    }

    fun setResultContent(content: String) {
        binding.tvResult.text = content
    }

    fun setUserInputContent(content: SpannableStringBuilder) {
        // Replacing the text runs the watcher, which refreshes the counter, the icons and the
        // listener.
        binding.edtUserInput.setText(content)
    }
}
