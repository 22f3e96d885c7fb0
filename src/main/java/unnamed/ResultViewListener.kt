package unnamed

/**
 * Events of ResultView. A screen overrides only the events it handles.
 */
interface ResultViewListener {
    fun onInputChanged(isEmpty: Boolean, text: String) {}
    fun onVoiceClick() {}
    fun onClear() {}
    fun onCopy() {}
    fun onUpgrade() {}
    fun onScan() {}
    fun onReport() {}
    fun onFocusChanged(hasFocus: Boolean) {}
    fun onExpand() {}
    fun onVolume() {}
}
