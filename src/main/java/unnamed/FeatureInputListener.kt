package unnamed

/**
 * Events of FeatureInputView. A listener overrides only the events it handles.
 */
interface FeatureInputListener {
    fun onRootClick() {}
    fun onVoiceClick() {}
    fun onUpgradeClick() {}
    fun onClearClick() {}
    fun onScanClick() {}
    fun onChoosePromptClick() {}
    fun onFocusChanged(hasFocus: Boolean) {}
    fun onEditTouchUp() {}
    fun onInputEmptyChanged(isEmpty: Boolean) {}
}
