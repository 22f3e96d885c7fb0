/*
 * Wraps the AppsFlyer SDK for one app. `init` starts attribution with the given key and ties the
 * session to the device's ANDROID_ID. It then builds a purchase client that observes Google Play
 * transactions. `logEvent` and `trackAdRevenue` forward events and ad revenue to the shared
 * `AppsFlyerLib` instance, and `stop` halts both the SDK and transaction observation.
 */
package com.velrilia.appsflyer

import android.content.Context

import com.appsflyer.AFAdRevenueData
import com.appsflyer.AppsFlyerLib
import com.appsflyer.MediationNetwork
import com.appsflyer.api.PurchaseClient
import com.appsflyer.api.Store
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.appsflyer.internal.models.InAppPurchaseValidationResult
import com.appsflyer.internal.models.SubscriptionValidationResult

import java.util.HashMap
import java.util.Locale

class AppsFlyerEventManager(private val applicationContext: Context) {

    companion object {
        /**
         * Set only by the companion `init`, which replaces any earlier manager with a new one and
         * runs its `init` immediately.
         */
        var instance: AppsFlyerEventManager? = null

        fun init(applicationContext: Context, keyAppsFlyer: String, isDebug: Boolean) {
            instance = AppsFlyerEventManager(applicationContext)
            instance?.init(keyAppsFlyer, isDebug)
        }

    }

    /**
     * Null until `init` builds it, so `stop` before `init` only stops the SDK through the safe
     * call.
     */
    private var client: PurchaseClient? = null

    fun init(key: String, isDebug: Boolean) {
        AppsFlyerLib.getInstance().apply {
            init(key, null, applicationContext)
            // The SDK holds launch reporting until a customer user id arrives; the ANDROID_ID
            // below supplies it when it can be read.
            waitForCustomerUserId(true)
            start(applicationContext)
            // The uppercased ANDROID_ID, or null if it could not be read.
            val androidId = IMEIUtils.getAndroidId(applicationContext)
            if (androidId != null) {
                setCustomerIdAndLogSession(androidId, applicationContext)
            }
            setDebugLog(isDebug)
        }

        //init event purchase
        val builder =
            PurchaseClient.Builder(applicationContext, Store.GOOGLE).apply {
                logSubscriptions(true)
                autoLogInApps(true)
                // Debug builds validate purchases in sandbox mode; release builds use production.
                setSandbox(isDebug)
                // Both data sources return empty maps, so logged purchase events carry no extra
                // parameters.
                setSubscriptionPurchaseEventDataSource { purchaseEvents -> mapOf() }
                setInAppPurchaseEventDataSource { purchaseEvents -> mapOf() }

                setSubscriptionValidationResultListener(object : PurchaseClient.SubscriptionPurchaseValidationResultListener {
                    override fun onResponse(result: Map<String, SubscriptionValidationResult>?) {
                    }
                    override fun onFailure(result: String, error: Throwable?) {
                        // Validation failures are only printed, and successful validation results
                        // are not used.
                        error?.printStackTrace()
                    }
                })

                setInAppValidationResultListener(object : PurchaseClient.InAppPurchaseValidationResultListener {
                    override fun onResponse(result: Map<String, InAppPurchaseValidationResult>?) {
                    }

                    override fun onFailure(result: String, error: Throwable?) {
                        error?.printStackTrace()
                    }
                })
            }
        client = builder.build()
        // With `autoLogInApps` and `logSubscriptions` on, observed purchases are logged without
        // further calls.
        client?.startObservingTransactions()
    }

    fun logEvent(eventType: String, eventParam: Map<String, String>) {
        // The parameter map is passed to the SDK unchanged.
        AppsFlyerLib.getInstance().logEvent(applicationContext, eventType, eventParam, object : AppsFlyerRequestListener {

            override fun onError(error: Int, msg: String) {
                "logEvent onError = $msg".apply {

                }
            }

            override fun onSuccess() {

            }

        })
    }

    fun stop() {
        // Undoes both parts of `init`: SDK tracking and purchase observation.
        AppsFlyerLib.getInstance().stop(true, applicationContext)
        client?.stopObservingTransactions()
    }

    /**
     * Fills gaps before reporting, for example {"mediationNetwork": "max", "adType": ""} gives
     * monetization "Vulcan", APPLOVIN_MAX and ad type "none".
     */
    fun trackAdRevenue(revenue: Double, currencyCode: String, data: HashMap<String, String>) {
        var monetizationNetwork = data["monetizationNetwork"]
        // An absent key falls back to "Vulcan", while a present but empty value becomes
        // "empty_monetization" further down.
        if (monetizationNetwork == null) monetizationNetwork = "Vulcan"
        val mediationNetwork = data["mediationNetwork"] ?: ""
        val mediationNetworkUpper = mediationNetwork.uppercase(Locale.getDefault())
        var adType = data["adType"] ?: ""
        if (adType.isEmpty()) {
            adType = "none"
        }
        val adMobMedia: MediationNetwork
        when {
            mediationNetworkUpper.equals("ADMOB", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.GOOGLE_ADMOB
            }

            mediationNetworkUpper.equals("MAX", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.APPLOVIN_MAX
            }

            mediationNetworkUpper.equals("IRONSOURCE", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.IRONSOURCE
            }

            mediationNetworkUpper.equals("APPODEAL", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.APPODEAL
            }

            mediationNetworkUpper.equals("ADMOST", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.ADMOST
            }

            // Each branch compares the whole string, so "TOPON_PTE" never matches the TOPON
            // branch.
            mediationNetworkUpper.equals("TOPON_PTE", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.TOPON_PTE
            }

            mediationNetworkUpper.equals("TOPON", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.TOPON
            }

            mediationNetworkUpper.equals("TRADPLUS", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.TRADPLUS
            }

            mediationNetworkUpper.equals("YANDEX", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.YANDEX
            }

            mediationNetworkUpper.equals("CHARTBOOST", ignoreCase = true) -> {
                adMobMedia = MediationNetwork.CHARTBOOST
            }

            else -> {
                // Any unlisted or empty mediation name, such as "FOO", is reported as
                // CUSTOM_MEDIATION.
                adMobMedia = MediationNetwork.CUSTOM_MEDIATION
            }
        }
        if (monetizationNetwork.isEmpty()) {
            monetizationNetwork = "empty_monetization"
        }
        val adRevenueData = AFAdRevenueData(monetizationNetwork, adMobMedia, currencyCode, revenue)
        "monetizationNetwork = $monetizationNetwork".apply { }
        "adType = $adType".apply { }
        val additionalParams: MutableMap<String, Any> = HashMap()
        additionalParams["ad_type"] = adType
        // Every revenue event carries the fixed placement "place", whatever the caller passed.
        additionalParams["placement"] = "place"
        AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, additionalParams)
    }
}
