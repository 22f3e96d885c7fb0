package unnamed

/**
 * Fixed settings of the store screens: testing mode, the quota switch and the legal links.
 */
object StoreConfig {
    // Testing mode adds a consume action to every store row; no remote key turns it on.
    const val CURRENT_DIRECT_STORE_CONFIG = false

    val instance: StoreConfig get() = this

    val isTesting: Boolean get() = CURRENT_DIRECT_STORE_CONFIG

    // Whether QuotaManager counts uses (its isQuotaLimit).
    fun storeSettings(): Boolean = true

    fun getPrivacyPolicyUrl(): String = AppConstants.privacyPolicyUrl

    fun getTermsOfServiceUrl(): String = AppConstants.termsOfUseUrl
}
