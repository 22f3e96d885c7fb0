// Part of the AppsFlyer stand-in (see ../AppsFlyerLib.kt): the purchase connector. It keeps its
// settings and whether it observes transactions; with no AppsFlyer server here it validates
// nothing, so its listeners are never called.
package com.appsflyer.api

import android.content.Context
import com.appsflyer.internal.models.InAppPurchaseValidationResult
import com.appsflyer.internal.models.SubscriptionValidationResult

enum class Store { GOOGLE }

class PurchaseClient private constructor(val store: Store, val sandbox: Boolean) {
    var isObserving = false
        private set

    fun startObservingTransactions() {
        isObserving = true
    }

    fun stopObservingTransactions() {
        isObserving = false
    }

    /** Extra parameters for the purchase events of the given purchase tokens. */
    fun interface PurchaseEventDataSource {
        fun onNewPurchases(purchaseEvents: List<String>): Map<String, Any>
    }

    interface SubscriptionPurchaseValidationResultListener {
        fun onResponse(result: Map<String, SubscriptionValidationResult>?)
        fun onFailure(result: String, error: Throwable?)
    }

    interface InAppPurchaseValidationResultListener {
        fun onResponse(result: Map<String, InAppPurchaseValidationResult>?)
        fun onFailure(result: String, error: Throwable?)
    }

    class Builder(context: Context, private val store: Store) {
        private var sandbox = false

        fun logSubscriptions(enabled: Boolean) = this
        fun autoLogInApps(enabled: Boolean) = this
        fun setSandbox(enabled: Boolean) = apply { sandbox = enabled }
        fun setSubscriptionPurchaseEventDataSource(source: PurchaseEventDataSource) = this
        fun setInAppPurchaseEventDataSource(source: PurchaseEventDataSource) = this
        fun setSubscriptionValidationResultListener(listener: SubscriptionPurchaseValidationResultListener) = this
        fun setInAppValidationResultListener(listener: InAppPurchaseValidationResultListener) = this
        fun build() = PurchaseClient(store, sandbox)
    }
}
