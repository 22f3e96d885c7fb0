package unnamed

/**
 * Clicks of FeatureActionView's buttons. A screen overrides only the buttons its layout shows.
 */
interface FeatureActionListener {
    fun onExpandClick() {}
    fun onShortenClick() {}
    fun onParaphraseClick() {}
    fun onRephraseClick() {}
    fun onComposeEmailClick() {}
    fun onEmailSendClick() {}
    fun onGenerateClick() {}
    fun onToneClick() {}
    fun onLeftRightToneClick() {}
}
