package com.solrilin.ai.writer.library

import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.objects.MyPair
import co.solvaza.library.views.BaseApplication
import com.solrilin.ai.writer.R
import unnamed.AppRemoteConfig
import unnamed.InstallReferrerTracker

/**
 * The library's application base with the app's remote-config keys and defaults, a short
 * first-init timeout and no Play public key, until the app's own application class comes in.
 */
class LibraryTestApplication : BaseApplication() {
    override val jsonVerifyPurchase = 0
    override val billingManager by lazy { BillingClientManager(this) }
    override fun timeoutForFirstInt() = 1
    override fun allowLoggingEventTracking() = false
    override fun remoteConfigFetched(loadFromPreviousVersion: Boolean, configUpdated: Boolean, fetchSuccess: Boolean) {}
    override fun applyTestVersion() = true
    override fun getRemoteConfigList(): List<MyPair<String, Any>> = AppRemoteConfig.allConfigPairs
    override fun getRemoteConfigDefault() = R.xml.remote_config_defaults
    override fun getDirectStoreJsonConfig() = ""
    override fun getIapItemJsonConfig() = ""
    override fun getPublicKeyOfGoogle() = ""
    override fun getReferrerManager(): InstallReferrerTracker? = null
}
