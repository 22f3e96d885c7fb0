/*
 * Wraps the Play Billing client so that purchases are verified, reported and recorded.
 * startBilling connects the client, records whether any purchases exist, loads product details and
 * re-verifies the purchases held in validPurchases through processPurchases. New purchases arrive
 * in onPurchasesUpdated. There they pass through the same verification flow with network retry,
 * and each product then emits purchase events. Both paths post every result to errorLiveData and
 * end in handleSuccessPurchase, which acknowledges purchases and merges them into validPurchases.
 * The ds values set by showSubscriptions and the details loaded by fillProducts tag later events,
 * so they should be in place before a purchase completes.
 */
package co.solvaza.library.managers

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import co.solvaza.library.common.R
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.setCrashlyticsKey
import co.solvaza.library.objects.ERROR_NETWORK
import co.solvaza.library.objects.TypeVerify
import co.solvaza.library.objects.VerifyStatus
import co.solvaza.library.utils.getCurrencyCode
import co.solvaza.library.utils.getPrice
import co.solvaza.library.utils.isGpaOrderId
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ExecutionCondition
import unnamed.ExtraInfoKey
import unnamed.PurchaseEvent
import unnamed.PurchaseSuccessEvent
import unnamed.VerifyPurchaseEvent
import unnamed.VerifyResult
import unnamed.VulcanSku

/**
 * Registered in init as the client's purchases listener, so every purchase result reaches
 * onPurchasesUpdated on this instance.
 */
internal class BillingClientManager(
    context: android.content.Context,
    private val lifecycleCoroutineScope: androidx.lifecycle.LifecycleCoroutineScope
) : com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Starts as an empty set, so setValidPurchases always has a value to merge into. Being a Set,
     * a purchase added again by a later update is kept once.
     */
    private val validPurchases = MutableLiveData<Set<Purchase>>(setOf())
    /**
     * One-shot event that carries every verification result, including successes and skips. It is
     * posted from coroutines, so observers receive it on the main thread.
     */
    val errorLiveData = SingleLiveEvent<VerifyResult?>()
    /**
     * Held so that each processPurchases call cancels the verification still running from the
     * previous call.
     */
    private var processPurchaseJob: Job? = null

    /**
     * Only the application context is kept, so the manager holds no Activity.
     */
    private val context: android.content.Context = context.applicationContext
    private val billingClient: com.android.billingclient.api.BillingClient

    /**
     * Filled by fillProducts after an OK product details query. Until then it is empty and
     * getProductType returns null.
     */
    private val productDetailsList = mutableListOf<com.android.billingclient.api.ProductDetails>()
    /**
     * Supplies price and currency to PurchaseEvent. When it is null, both are sent as null.
     */
    private var selectedSku: VulcanSku? = null

    /**
     * Ensures onInit fires once per manager, even if startBilling and its product query run
     * several times.
     */
    private var isInit = false
    private var billingEventBus = BillingEventBus

    private var currentListener: VulcanBillingListener? = null
    private var listener: PurchaseResultListener? = null
    private var canPurchaseListener: CanPurchaseListener? = null

    /**
     * Attached to every PurchaseSuccessEvent. It is replaced by a new map rather than changed in
     * place when an order ID is added.
     */
    private var extraInfo: Map<String, String> = mutableMapOf()
    private var dsCondition: String? = null
    /**
     * pageName starts as "" while dsName and dsCondition start null. Events substitute "" for any
     * null.
     */
    private var pageName: String? = ""
    private var dsName: String? = null

    // Verification is retried while it fails with a network error, up to this many attempts
    private var errorRetryCount = 3

    /**
     * When true, each successful product adds its order ID to extraInfo, or "" when the ID is
     * null. The entry stays in extraInfo for every later event.
     */
    var isTrackOrderId = false

    private var autoAcknowledge = false

    init {
        // Builds the client with this manager as its purchases listener and with pending purchases
        // enabled.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }

    @JvmOverloads
    fun startBilling(isObserver: Boolean = false) {
        if (!isObserver) {
            setBillingIsShowing(true)
            withBaseTracker {
                try {
                    val gaid = getGoogleAdIdAsync()
                    setGoogleAdId(gaid)
                } catch (error: Throwable) {
                    error.handleBackgroundError()
                }
                return@withBaseTracker Unit
            }
        }

        startConnection(object : BillingClientCallbackImpl() {
            override fun onSetupFinish(isSuccess: Boolean) {
                // The showing flag is cleared as soon as setup ends, whether or not it succeeded.
                setBillingIsShowing(false)
                if (!isSuccess) {
                    return
                }

                lifecycleCoroutineScope.launch {
                    val validPurchase = queryPurchases()

                    // The queried purchases only decide the stored purchased flag. Re-verification
                    // below reads validPurchases instead.
                    fillPurchased(validPurchase)

                    queryProductDetailsAsync {
                        // onInit fires whatever response code the product query returned.
                        if (!isInit) {
                            currentListener?.onInit()
                            isInit = true
                        }

                        lifecycleCoroutineScope.launch {
                            if (it.responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                                fillProducts(it.productDetailsList)

                                // Only purchases already merged into validPurchases are
                                // re-verified. An empty or null set skips verification.
                                val list = validPurchases.value
                                if (list?.isNotEmpty() == true) {
                                    processPurchases(list.toList())
                                }

                                // Reported only after an OK product query.
                                logCallback(true)
                            }
                        }
                    }
                }
            }
        })
    }

    private fun startConnection(callback: VulcanBillingClientStateListener) {
        // The callback gets the client before the connection starts.
        callback.setBillingClient(billingClient)
        billingClient.startConnection(callback)
    }

    fun addBillingClientListener(listener: VulcanBillingListener) {
        currentListener = listener
    }

    /**
     * OK results are verified. While the cause is ERROR_NETWORK and the attempt index is below
     * errorRetryCount, the flow is retried. Any other exception, or running out of retries,
     * becomes a VERIFY_SKIP_RETRY result. Only the first purchase is checked for failure handling,
     * but every purchase gets events and acknowledgement.
     */
    override fun onPurchasesUpdated(
        billingResult: com.android.billingclient.api.BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when (billingResult.responseCode) {
            com.android.billingclient.api.BillingClient.BillingResponseCode.OK -> {
                lifecycleCoroutineScope.launch {
                    val purchase = purchases?.firstOrNull()
                    verifyPurchases(purchases)
                        .retryWhen { cause, attempt -> cause is ERROR_NETWORK && attempt < errorRetryCount }
                        .catch { emit(VerifyResult(VerifyStatus.VERIFY_SKIP_RETRY)) }
                        .collect { result ->
                            if (result.status == VerifyStatus.VERIFY_FAIL && purchase != null) {
                                billingEventBus.sendEvent(
                                    VerifyPurchaseEvent(TypeVerify.VERIFY_BY_API, isGpaOrderId(purchase.orderId))
                                )
                                logError(RuntimeException("VerifyPurchaseV2 failed, just ignore! " + Gson().toJson(purchase)))
                                result.message = context.getString(R.string.string_verify_fail)
                                if (!isGpaOrderId(purchase.orderId)) {
                                    errorLiveData.postValue(result)
                                    return@collect
                                }
                                // A failed check on a Google Play order is handled as a skipped retry
                                result.status = VerifyStatus.VERIFY_SKIP_RETRY
                            }
                            // A skipped result gets the failure message but still continues to the
                            // events and handleSuccessPurchase below.
                            if (result.status == VerifyStatus.VERIFY_SKIP_RETRY && purchase != null) {
                                result.message = context.getString(R.string.string_verify_fail)
                            }
                            errorLiveData.postValue(result)

                            // Every product of every purchase produces one PurchaseEvent, one
                            // PurchaseSuccessEvent and one Crashlytics key.
                            purchases?.forEach { item ->
                                item.products.forEach { productId ->
                                    val price = selectedSku?.skuDetails?.getPrice()
                                    val currencyCode = selectedSku?.skuDetails?.getCurrencyCode()
                                    // Example: "com.app.premium" sends "premium" as the event's
                                    // first field and keeps the full ID as its product ID.
                                    // "premium" with no dot is sent as is.
                                    if (productId.contains(".")) {
                                        val parts = productId.split(".")
                                        if (parts.isNotEmpty()) {
                                            BillingEventBus.sendPurchaseEvent(
                                                PurchaseEvent(
                                                    parts.last(), item.orderId, item.i(), item.g(),
                                                    price, currencyCode, productId, item.purchaseTime,
                                                    result.stage.name, result.source.name, dsCondition
                                                ),
                                                getProductType(productId)
                                            )
                                        }
                                    } else {
                                        BillingEventBus.sendPurchaseEvent(
                                            PurchaseEvent(
                                                productId, item.orderId, item.i(), item.g(),
                                                price, currencyCode, productId, item.purchaseTime,
                                                result.stage.name, result.source.name, dsCondition
                                            ),
                                            getProductType(productId)
                                        )
                                    }

                                    // Example: "com.app.premium" gives "android.premium", while an
                                    // ID with no dot gives "".
                                    val platformProductId = if (productId.contains(".")) {
                                        "android." + productId.split(".").last()
                                    } else {
                                        ""
                                    }

                                    if (isTrackOrderId) {
                                        extraInfo = extraInfo + mapOf(ExtraInfoKey.orderIdKey() to (item.orderId ?: ""))
                                    }

                                    BillingEventBus.sendEvent(
                                        PurchaseSuccessEvent(
                                            pageName ?: "",
                                            dsName ?: "",
                                            productId,
                                            dsCondition ?: "",
                                            extraInfo,
                                            platformProductId,
                                            result.stage.name,
                                            result.source.name
                                        )
                                    )
                                    // The key value includes the order ID and the full purchase
                                    // serialized by Gson.
                                    setCrashlyticsKey(
                                        "purchase_$productId!",
                                        "purchase_$productId!,orderID = ${item.orderId} || ${Gson().toJson(item)}"
                                    )
                                }
                            }

                            // Called with isRestore left false.
                            handleSuccessPurchase(purchases)
                        }
                }
            }
            com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED -> {
                // The listener receives the literal "USER_CANCELED", not the debug message.
                currentListener?.onBillingResult("USER_CANCELED")
                logUserCancel(billingResult.responseCode)
            }
            else -> {
                // Any other code is logged, and the listener receives the client's debug message.
                logError(IllegalStateException("onPurchaseFailed: ${billingResult.responseCode}"))
                currentListener?.onBillingResult(billingResult.debugMessage)
            }
        }
    }

    fun addPurchaseResultListener(listener: PurchaseResultListener) {
        this.listener = listener
    }

    fun removePurchaseResultListener() {
        listener = null
    }

    /**
     * Returns true only for non-null details whose isFirstTimePurchase() is true. Null details
     * give false.
     */
    fun isFirstTimePurchase(skuDetails: com.android.billingclient.api.ProductDetails?): Boolean {
        if (skuDetails?.isFirstTimePurchase() == true) return true
        return false
    }

    fun getProductType(productId: String): String? {
        // Matches the full product ID exactly. A dotted ID must therefore match the stored ID in
        // full, and the result is null before details load.
        return productDetailsList.firstOrNull { it.productId == productId }?.productType
    }

    private fun tag(): String {
        return this::class.java.simpleName
    }

    fun setCanPurchaseListener(listener: CanPurchaseListener) {
        this.canPurchaseListener = listener
    }

    private fun setBillingIsShowing(value: Boolean) {
        // Writes the flag through withBillingShowing under the isBillingShowing key.
        context.withBillingShowing {
            it.putBoolean(isBillingShowing, value)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    private fun fillPurchased(validPurchases: List<Purchase>) {
        // Runs in GlobalScope, so the write is not cancelled with the lifecycle scope. The value
        // is stored as the string "true" or "false".
        GlobalScope.launch {
            context.withBillingShowing {
                val purchased = validPurchases.isNotEmpty().toString()
                it.putString(RemoteConfigKey.ALLOW_PURCHASED, purchased)
                tag().logFirebase("fillPurchased", purchased)
            }
        }
    }

    /**
     * This is the restore path. It verifies like onPurchasesUpdated but sends no purchase events.
     * A VERIFY_FAIL is handled only when purchases is non-empty, and the catch result already
     * carries the failure message.
     */
    private fun processPurchases(purchases: List<Purchase>?) {
        processPurchaseJob?.cancel()

        processPurchaseJob = lifecycleCoroutineScope.launch {
            val purchase = purchases?.firstOrNull()
            verifyPurchases(purchases)
                .retryWhen { cause, attempt -> cause is ERROR_NETWORK && attempt < errorRetryCount }
                .catch {
                    emit(VerifyResult(VerifyStatus.VERIFY_SKIP_RETRY, context.getString(R.string.string_verify_fail)))
                }
                .collect { result ->
                    if (result.status == VerifyStatus.VERIFY_FAIL) {
                        if (!purchases.isNullOrEmpty()) {
                            billingEventBus.sendEvent(
                                VerifyPurchaseEvent(TypeVerify.VERIFY_BY_API, isGpaOrderId(purchase?.orderId))
                            )
                            logError(RuntimeException("VerifyPurchaseV2 failed, just ignore! " + Gson().toJson(purchase)))
                            result.message = context.getString(R.string.string_verify_fail)
                            if (!isGpaOrderId(purchase?.orderId)) {
                                errorLiveData.postValue(result)
                                return@collect
                            }
                            result.status = VerifyStatus.VERIFY_SKIP_RETRY
                        }
                    }
                    // Exceptions raised while posting the result or starting handleSuccessPurchase
                    // are printed and dropped, so the flow keeps collecting.
                    try {
                        if (result.status == VerifyStatus.VERIFY_SKIP_RETRY && purchase != null) {
                            result.message = context.getString(R.string.string_verify_fail)
                        }
                        errorLiveData.postValue(result)
                        handleSuccessPurchase(purchases, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
        }
    }

    /**
     * Steps run in order: onPurchasesUpdated is called on Main, unacknowledged purchases are
     * acknowledged, the list is merged into validPurchases, and onVerifyFinish is called on Main.
     */
    private fun handleSuccessPurchase(newPurchases: List<Purchase>?, isRestore: Boolean = false) {
        lifecycleCoroutineScope.launch {
            withContext(Dispatchers.Main) {
                listener?.onPurchasesUpdated()
            }

            newPurchases?.forEach {
                if (!it.isAcknowledged) {
                    purchase(it)
                }
            }
            setValidPurchases(newPurchases)

            withContext(Dispatchers.Main) {
                listener?.onVerifyFinish()
            }
        }
    }

    private fun setValidPurchases(newPurchases: List<Purchase>?) {
        // Merges rather than replaces: {A} plus [A, B] posts {A, B}. If the value were null,
        // nothing would be posted. postValue means a later read may see the old set until the main
        // thread runs.
        validPurchases.value?.let { currentValue ->
            val updatedValue = currentValue.toMutableSet()
            newPurchases?.forEach { updatedValue.add(it) }

            validPurchases.postValue(updatedValue)
        }
    }

    private fun purchase(purchase: Purchase) {
        // Acknowledges only when autoAcknowledge is set or the purchase is a subscription. Other
        // unacknowledged purchases are left as they are.
        if (autoAcknowledge || purchase.isSubscription()) {
            val params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

            billingClient.acknowledgePurchase(params) { result ->
                if (result.responseCode != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    // A failed acknowledgement is only logged and is not retried.
                    logError(IllegalStateException(result.debugMessage))
                }
            }
        }
    }

    // Runs the task in the coroutine scope only when the condition still holds
    private fun taskExecutionRetryPolicy(condition: ExecutionCondition, task: () -> Unit) {
        lifecycleCoroutineScope.launch {
            if (condition.canExecute()) {
                task()
            }
        }
    }

    fun showSubscriptions(intent: Intent) {
        // Only records the ds extras from the intent. They then tag later purchase and layout
        // events.
        setDsDataFromIntent(intent)
    }

    private fun setDsDataFromIntent(intent: Intent) {
        // Missing extras are stored as "", so the values are no longer null after this call.
        dsCondition = intent.getStringExtra("ds_cond") ?: ""
        dsName = intent.getStringExtra("ds_name") ?: ""
    }

    private fun logCallback(fromOnResume: Boolean) {
        // Does nothing when no tracker callback is present. It passes the ds values and the view
        // name taken from the scope.
        context.trackerCallback()?.onTrackPageLayout(
            dsCondition,
            lifecycleCoroutineScope.getViewName(),
            fromOnResume,
            dsName
        )
    }
}
