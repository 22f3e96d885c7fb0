/*
 * Connects to Google Play Billing, loads product details and purchases for a configured list of
 * product ids, checks and acknowledges purchases, and publishes the results through LiveData.
 * start builds the client and connects. onBillingSetupFinished then calls refreshBilling, which
 * asks for product details of both types and for purchases of both types. Every answer returns to
 * the listener methods of this same object. Purchases pass a signature check in isValidPurchases,
 * then the verifyPurchaseV2 flow, then processAddPurchases, which acknowledges them, splits them
 * into in-app and subscription lists by subscriptionSkus, binds them to product details and
 * updates the purchased state. The StatusHolder inside statusLiveData is changed in place and
 * posted again; its status and loading flags decide whether each query method runs at all.
 * launchPurchaseFlow starts a purchase, and onPurchasesUpdated handles its outcome.
 */
package co.solvaza.library.managers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.solvaza.library.common.R
import co.solvaza.library.extension.flowReloadDataJob
import co.solvaza.library.extension.isNetworkConnected
import co.solvaza.library.extension.isNull
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.logMessage
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.objects.TypeVerify
import co.solvaza.library.objects.VerifyStatus
import co.solvaza.library.utils.addAllNewPurchases
import co.solvaza.library.utils.addMissingSkuDetails
import co.solvaza.library.utils.addPurchaseIfAbsent
import co.solvaza.library.utils.bindPurchasesToSkus
import co.solvaza.library.utils.getCheapestOfferToken
import co.solvaza.library.utils.getFormattedPrice
import co.solvaza.library.utils.initLoadingState
import co.solvaza.library.utils.checkPurchaseWhenErrorQuery
import co.solvaza.library.utils.savePurchaseInfo
import co.solvaza.library.utils.updateLoadingState
import co.solvaza.library.utils.updatePurchasedState
import co.solvaza.library.utils.verifyPurchaseV2
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import unnamed.AppConstants
import unnamed.BillingVerifier
import unnamed.ErrorHolder
import unnamed.SkuDetailsHolder
import unnamed.StatusHolder
import unnamed.TrackEvent
import unnamed.TrackingInfo
import unnamed.TrackingPayload
import unnamed.VerifyEvent

/**
 * Implements four billing listener interfaces, so this one object receives setup, disconnect,
 * product-detail, purchase-query and purchase-update callbacks. The tracking arguments are only
 * used for analytics events and the saved tracking payload, and updateTrackingInfo can replace
 * them.
 */
open class BillingClientManager(
    private val context: Context,
    skusList: List<String> = emptyList(),
    private var pageName: String? = null,
    private var dsName: String? = null,
    private var dsCondition: String? = null,
    private var extraInfo: Map<String, String> = emptyMap()
) : PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener,
    PurchasesResponseListener {
    /**
     * The ids here are queried under both the SUBS and the INAPP product type; the list changes
     * only through addSkus.
     */
    var skusList: List<String> = skusList
        private set

    private val tag = javaClass.simpleName

    /**
     * Each purchase goes to exactly one of these two lists, depending on whether one of its
     * product ids is in subscriptionSkus; productDetails collects the answers to both product-type
     * queries.
     */
    private var inAppPurchases: MutableList<Purchase> = mutableListOf()
    private var subsPurchases: MutableList<Purchase> = mutableListOf()
    private var productDetails: MutableList<SkuDetailsHolder> = mutableListOf()
    /**
     * Built with an empty key, so isValidPurchases accepts every purchase until start supplies a
     * non-empty public key.
     */
    private var billingVerifier: BillingVerifier = BillingVerifier("")
    /**
     * Shared by connectionRetryPolicy and taskExecutionRetryPolicy; it starts at 1, and
     * resetRetryCounter puts it back to 1.
     */
    private var retryCounter = AtomicInteger(1)
    /**
     * Base delay in milliseconds, multiplied by 2 raised to the attempt number in both retry
     * policies.
     */
    private val retryBaseDelay = 500
    /**
     * An attempt number equal to or above this value ends retrying and sets the status to
     * STOP_CONNECT.
     */
    private val maxRetries = 1
    /**
     * Used only by taskExecutionRetryPolicy, to decide when a delayed task also logs an error.
     */
    private val resetCount = 2
    val preferences: BaseSharePreference = BaseSharePreference(context)
    val inAppPurchasesLiveData = MutableLiveData<List<Purchase>>()
    private val subsPurchasesLiveData = MutableLiveData<List<Purchase>>()
    var subscriptionSkus: List<String> = mutableListOf()
        private set
    /**
     * Starts from the stored purchase flag, so purchasedLiveData shows the last known state before
     * any query answers.
     */
    var hasPurchases: Boolean = preferences.isAppPurchased()
    private var selectedSku: SkuDetailsHolder? = null
    val purchasedLiveData = MutableLiveData(hasPurchases)
    private var verified = false
    /**
     * Callers read status, loadingSku, loadingPurchase and retry from this one holder; the code
     * changes its fields through value and then posts the same object again, so observers always
     * get the same instance.
     */
    val statusLiveData = MutableLiveData(StatusHolder())
    /**
     * Passed on to verifyPurchaseV2 and checkPurchaseWhenErrorQuery; start sets it.
     */
    private var secretId: Int = 0

    val errorLiveData = MutableLiveData(ErrorHolder())
    val productDetailsLiveData = MutableLiveData<List<SkuDetailsHolder>>()
    private lateinit var billingClient: BillingClient
    /**
     * Becomes true on the first startConnection, so the offline check in connectBillingClient
     * applies only to reconnects.
     */
    private var connectionStarted: Boolean = false
    /**
     * Set after a billing flow is launched and cleared by onPurchasesUpdated for any response
     * code; while it is true, launchPurchaseFlow refuses new launches.
     */
    private var purchaseInProgress: Boolean = false
    var autoShow: Boolean = false

    /**
     * Replaces the ids used to route purchases; purchases already sorted into the two lists keep
     * their place until the next query rebuilds them.
     */
    fun updateSubscriptionSkus(subExtra: ArrayList<String>) {
        subscriptionSkus = subExtra
    }

    /**
     * Opens the Play subscriptions page, aimed at one subscription of this package when a sku is
     * given.
     */
    fun buildSubscriptionIntent(sku: String?): Intent {

        val url = if (!sku.isNullOrEmpty()) {
            "https://play.google.com/store/account/subscriptions?sku=${sku}&package=${context.packageName}"
        } else "https://play.google.com/store/account/subscriptions"
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        ).apply {
            // Needed because the stored context may not be an Activity, and Android requires this
            // flag to start an activity from such a context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    /**
     * The returned LiveData gets its value later, from the consume callback, and never holds a
     * value before that. billingClient is lateinit, so calling this before start throws.
     */
    fun consumePurchase(purchase: Purchase): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            val isConsumed = billingResult.responseCode == BillingClient.BillingResponseCode.OK
            // On success the token is removed from both lists, because the caller does not say
            // which list holds the purchase; the details are then bound again so they drop the
            // consumed purchase.
            if (isConsumed) {
                inAppPurchases = inAppPurchases.filterNot {
                    it.purchaseToken == purchase.purchaseToken
                }.toMutableList()
                inAppPurchasesLiveData.postValue(inAppPurchases)
                subsPurchases = subsPurchases.filterNot {
                    it.purchaseToken == purchase.purchaseToken
                }.toMutableList()
                subsPurchasesLiveData.postValue(subsPurchases)
                bindPurchasesToSkus(productDetails)
            }
            result.postValue(isConsumed)
        }
        return result
    }

    /**
     * isAutoShow and connectionStatus are accepted but not stored. saveTrackingInfo writes the
     * payload only while dsCondition is null or empty.
     */
    fun updateTrackingInfo(
        pageName: String,
        dsName: String,
        isAutoShow: Boolean,
        dsCondition: String,
        connectionStatus: String,
        trackingExtraInfo: Map<String, String>
    ) {
        this.pageName = pageName
        this.dsName = dsName
        this.dsCondition = dsCondition
        this.extraInfo = trackingExtraInfo
        saveTrackingInfo()
    }

    /**
     * The client is rebuilt only when it is missing or not ready, so repeated calls on a live
     * connection keep it. The key and secret are assigned after the connection has been started
     * asynchronously.
     */
    fun start(
        publicKey: String? = null,
        secretID: Int = 0,
        idSubExtraList: ArrayList<String> = ArrayList()
    ) {
        // An empty list leaves the current subscriptionSkus unchanged.
        if (idSubExtraList.isNotEmpty()) {
            subscriptionSkus = idSubExtraList
        }
        statusLiveData.postValue(StatusHolder())

        if (!::billingClient.isInitialized || !billingClient.isReady) {
            billingClient = BillingClient.newBuilder(context).setListener(this)
                .enablePendingPurchases().build()
            connectBillingClient()
        }

        if (!publicKey.isNullOrEmpty()) billingVerifier = BillingVerifier(publicKey)
        this.secretId = secretID
        initLoadingState()

    }

    /**
     * Ends the connection only when a client exists and is ready, then empties the lists and marks
     * all three status fields STOP.
     */
    open fun stop() {
        if (isBillingReady()) billingClient.endConnection()
        inAppPurchases = mutableListOf()
        subsPurchases = mutableListOf()
        productDetails = mutableListOf()
        inAppPurchasesLiveData.postValue(inAppPurchases)
        productDetailsLiveData.postValue(productDetails)
        statusLiveData.value?.status = BillingStatus.STOP
        statusLiveData.value?.loadingSku = BillingStatus.STOP
        statusLiveData.value?.loadingPurchase = BillingStatus.STOP
        statusLiveData.postValue(statusLiveData.value)
        errorLiveData.postValue(ErrorHolder())
    }

    /**
     * Returns true only when startConnection was actually called. It returns false when a
     * connection is already LOADING, when the client is already ready, and when an exception is
     * caught (for example an uninitialized client).
     */
    private fun connectBillingClient(): Boolean {
        return try {
            if (statusLiveData.value?.status == BillingStatus.LOADING) return false
            // Offline after a first connection attempt means giving up: the status becomes
            // STOP_CONNECT, which also makes connectionRetryPolicy return at once, and the counter
            // is reset for later.
            if ((context.applicationContext as Application).isNetworkConnected().not() && connectionStarted) {
                statusLiveData.value?.status = BillingStatus.STOP_CONNECT
                statusLiveData.postValue(statusLiveData.value)
                resetRetryCounter()
                return false
            }

            // The status is set to LOADING, and this blocks a second connect until
            // onBillingSetupFinished replaces it.
            if (!billingClient.isReady) {
                connectionStarted = true
                billingClient.startConnection(this)
                statusLiveData.value?.status = BillingStatus.LOADING
                statusLiveData.postValue(statusLiveData.value)
                return true
            }
            false
        } catch (e: Exception) {
            logError(e)
            false
        }
    }

    /**
     * Reconnects through the retry policy; once the status is STOP_CONNECT, nothing is tried
     * again.
     */
    override fun onBillingServiceDisconnected() {
        connectionRetryPolicy {
            connectBillingClient()
        }
    }

    /**
     * The status follows billingClient.isReady, not the response code. Both loading flags are set
     * to STOP so that the LOADING gates in queryAllSkuDetails and queryAllPurchases open again.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val response = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(tag, "onBillingSetupFinished: $response $debugMessage")
        statusLiveData.value?.status =
            if (billingClient.isReady) BillingStatus.CONNECTED else BillingStatus.CONNECT_FAIL
        statusLiveData.value?.loadingSku = BillingStatus.STOP
        statusLiveData.value?.loadingPurchase = BillingStatus.STOP
        statusLiveData.postValue(statusLiveData.value)

        when (response) {
            BillingClient.BillingResponseCode.OK -> {
                if (billingClient.isReady) {
                    refreshBilling()
                }
            }

            // These three codes mark loading through updateLoadingState and schedule a reconnect;
            // any other non-OK code only leaves the status as set above.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                updateLoadingState(true)
                connectionRetryPolicy {
                    connectBillingClient()
                }
            }

        }
    }

    /**
     * Each call starts its own coroutine on the IO dispatcher and takes the next attempt number
     * from the shared counter. At or above maxRetries it stops with STOP_CONNECT; otherwise it
     * waits 2^attempt × 500 ms before running retry.
     */
    private fun connectionRetryPolicy(retry: () -> Unit) {
        if (statusLiveData.value?.status == BillingStatus.STOP_CONNECT) return
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            val attempt = retryCounter.getAndIncrement()
            if (attempt >= maxRetries) {
                statusLiveData.value?.status = BillingStatus.STOP_CONNECT
                statusLiveData.postValue(statusLiveData.value)
                return@launch
            }
            val initialDelay = (2.0F.pow(attempt) * retryBaseDelay).toLong()
            delay(initialDelay)
            retry()
            logError(RuntimeException("Billing failed to Connect, just ignore!"))
        }
    }

    /**
     * Called once for each querySkuDetails call, so one refresh gives two answers, one for SUBS
     * and one for INAPP; each answer is merged into the same productDetails list.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult, products: MutableList<ProductDetails>
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            addMissingSkuDetails(productDetails, products)

            Log.d(
                tag,
                "onSkuDetailsResponse: code=${responseCode}, msg=${debugMessage}, count= ${productDetails.size}, new=${products.size}"
            )
            productDetailsLiveData.postValue(productDetails)

            // Reports a failure only when the retry count has reached AppConstants.maxItems and
            // still no details have arrived; any other OK answer counts as a success.
            if ((statusLiveData.value?.retry?.get() ?: 0) >= AppConstants.maxItems && productDetails.isEmpty()) {
                statusLiveData.value?.loadingSku = BillingStatus.LOAD_PRODUCT_FAIL
                statusLiveData.postValue(statusLiveData.value)
            } else {
                statusLiveData.value?.loadingSku = BillingStatus.LOAD_PRODUCT_SUCCESS
                statusLiveData.postValue(statusLiveData.value)
            }

            // Purchases can arrive before product details, so the purchased state is checked again
            // once details exist.
            if (inAppPurchases.isNotEmpty()) checkPurchasedStatusUpdated()
        } else {
            Log.wtf(tag, "onSkuDetailsResponse: $responseCode $debugMessage")
            statusLiveData.value?.loadingSku = BillingStatus.LOAD_PRODUCT_FAIL
            statusLiveData.postValue(statusLiveData.value)
        }
    }

    /**
     * Handles the result of launchPurchaseFlow. Each listed error code only posts an "interrupt"
     * analytics event named after the code; codes that are not listed do nothing beyond clearing
     * purchaseInProgress and logging.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: MutableList<Purchase>?
    ) {
        purchaseInProgress = false
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Log.d(
            tag,
            "onPurchasesUpdated: purchases=${purchases?.size ?: 0}, code=${responseCode}, debugMessage=$debugMessage"
        )

        when (responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> AnalyticBus.post(
                TrackEvent(
                    "interrupt", "USER_CANCELED"
                )
            )

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> AnalyticBus.post(
                TrackEvent("interrupt", "SERVICE_UNAVAILABLE")
            )

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> AnalyticBus.post(
                TrackEvent("interrupt", "BILLING_UNAVAILABLE")
            )

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> AnalyticBus.post(
                TrackEvent("interrupt", "DEVELOPER_ERROR")
            )

            BillingClient.BillingResponseCode.ERROR -> AnalyticBus.post(
                TrackEvent(
                    "interrupt", "ERROR"
                )
            )

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> AnalyticBus.post(
                TrackEvent("interrupt", "ITEM_ALREADY_OWNED")
            )

            BillingClient.BillingResponseCode.NETWORK_ERROR -> AnalyticBus.post(
                TrackEvent("interrupt", "NETWORK_ERROR")
            )

            BillingClient.BillingResponseCode.OK -> {
                // Cancels the job returned by flowReloadDataJob, if there is one, before the new
                // purchase is handled.
                flowReloadDataJob()?.cancel()
                // Restores the tracking fields saved when the purchase was launched, but only when
                // dsCondition is set.
                resetTrackingInfo()
                val lastOrderKey = preferences.getData(AppConstants.vulcanOrderIdKey, "")
                // Uses the newest purchase's order id, or its purchase token when there is no
                // order id.
                val lastPurchaseId =
                    purchases?.lastOrNull()?.orderId ?: purchases?.lastOrNull()?.purchaseToken ?: ""

                // Skip a purchase that was already handled
                if (!lastOrderKey.contains(lastPurchaseId)) {
                    preferences.storeData(
                        AppConstants.vulcanOrderIdKey,
                        purchases?.lastOrNull()?.orderId ?: purchases?.lastOrNull()?.purchaseToken
                    )
                } else if (!purchases.isNullOrEmpty()) {
                    // The stored key already holds this id and there are purchases, so this
                    // purchase was handled before and nothing else is done.
                    return
                }

                // Verification runs off the main thread; the results reach observers through
                // postValue.
                CoroutineScope(Dispatchers.IO).launch {
                    // Any purchase with a bad signature rejects the whole batch, posts a
                    // payment-failed error and skips verification.
                    if (!isValidPurchases(purchases)) {
                        AnalyticBus.post(VerifyEvent(TypeVerify.VERIFY_BY_TOKEN))
                        logError(RuntimeException("VerifyPurchaseV1 failed, just ignore!: ${Gson().toJson(purchases?.lastOrNull())}"))
                        errorLiveData.postValue(ErrorHolder(context.getString(R.string.string_payment_failed)))
                        return@launch
                    }
                    // The newest purchase whose last product is not a subscription extra is the
                    // one sent to verifyPurchaseV2.
                    val filteredPurchase = getPurchaseData(purchases)
                    verifyPurchaseV2(
                        preferences,
                        context,
                        secretId,
                        filteredPurchase,
                        verified,
                        isLifetimeProduct(
                            filteredPurchase?.products?.lastOrNull()
                        )
                    ).onEach {
                        Log.d(tag, "verify. Cancel -> $it")
                    }.catch {
                        logError(RuntimeException("verify. Failure -> ${it.message}"))
                    }.collect {
                        Log.d(tag, "verify. Collection -> $it")
                        // Purchases are added on every emission; a VERIFY_FAIL result counts as a
                        // query, which raises the retry count in checkPurchasedStatusUpdated.
                        processAddPurchases(purchases, isQuery = it.status == VerifyStatus.VERIFY_FAIL)
                        when (it.status) {
                            // Refreshes only when the purchase is still unacknowledged or the app
                            // is not yet marked as purchased, and a purchase query is not already
                            // loading.
                            VerifyStatus.VERIFY_FAIL -> {
                                if ((filteredPurchase?.isAcknowledged == false || purchasedLiveData.value == false) && statusLiveData.value?.loadingPurchase != BillingStatus.LOADING) {
                                    refreshBilling()
                                }
                            }

                            // Same refresh rule without the loading check; queryAllPurchases still
                            // skips itself while loadingPurchase is LOADING.
                            VerifyStatus.VERIFY_SKIP_RETRY -> {
                                if ((filteredPurchase?.isAcknowledged == false || purchasedLiveData.value == false) ) {
                                    refreshBilling()
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }
    }

    // Latest purchase whose last product is not one of the subscription extras
    private fun getPurchaseData(purchasesList: List<Purchase>?): Purchase? {
        // The list is walked from the end, so the newest match wins. For example, with
        // subscriptionSkus ["x"] and purchases [B("y"), A("x")], A is skipped and B is returned. A
        // list with no match returns null.
        purchasesList?.reversed()?.let { reversed ->
            for (purchase in reversed) {
                if (!subscriptionSkus.contains(purchase.products.lastOrNull())) {
                    return purchase
                }
            }
        }
        return null
    }

    /**
     * Called once for each queryPurchases type, so two times per refresh.
     */
    override fun onQueryPurchasesResponse(result: BillingResult, purchaseLists: MutableList<Purchase>) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchaseLists.isNotEmpty()) {
                processPurchases(purchaseLists)
            } else {
                // An empty result still goes through processing, so the retry count rises and the
                // not-purchased state can be reached.
                processPurchases(null)
            }
        } else {
            statusLiveData.value?.loadingPurchase = BillingStatus.LOAD_PURCHASE_FAIL
            statusLiveData.postValue(statusLiveData.value)
            // On a query error, checkPurchaseWhenErrorQuery checks the purchased state from the
            // cached details and stored preferences instead.
            checkPurchaseWhenErrorQuery(context, secretId, productDetails, preferences)
        }
    }

    /**
     * Same signature check and verification as onPurchasesUpdated. Here every emission of
     * verifyPurchaseV2 adds the purchases with isQuery set to true, whatever its status.
     */
    private fun processPurchases(purchasesList: List<Purchase>?) {
        Log.d(tag, "processPurchases: ${purchasesList?.size} purchase(s)")
        CoroutineScope(Dispatchers.IO).launch {
            if (!isValidPurchases(purchasesList)) {
                AnalyticBus.post(VerifyEvent(TypeVerify.VERIFY_BY_TOKEN))
                logError(RuntimeException("VerifyPurchaseV1 failed, just ignore!: ${Gson().toJson(purchasesList?.lastOrNull())}"))
                errorLiveData.postValue(ErrorHolder(context.getString(R.string.string_payment_failed)))
                return@launch
            }
            val purchase = getPurchaseData(purchasesList)
            verifyPurchaseV2(
                preferences,
                context,
                secretId,
                purchase,
                verified,
                isLifetimeProduct(purchase?.products?.lastOrNull())
            ).onEach {
                Log.d(tag, "verify. Next -> $it")
            }.catch {
                logError(RuntimeException("verify. Failure -> ${it.message}"))
            }.collect {
                Log.d(tag, "verify. Collection -> $it")
                processAddPurchases(purchasesList, isQuery = true)
            }
        }
    }

    /**
     * Exceptions are logged and not thrown again, so a failure here leaves the lists partly
     * updated and the LiveData values unposted.
     */
    private fun processAddPurchases(purchasesList: List<Purchase>?, isQuery: Boolean = false) {
        try {
            Log.d(tag, "processAddPurchases: ${purchasesList?.size} purchase(s)")
            purchasesList?.let { list ->
                logAcknowledgementStatus(list)
                // Every unacknowledged purchase gets one acknowledge request; the result is only
                // logged.
                list.filter { purchase ->
                    purchase.isAcknowledged.not()
                }.forEach { purchase ->
                    acknowledgePurchase(purchase.purchaseToken)
                }
            }

            // A purchase goes to subsPurchases when any of its products is a subscription extra.
            // For example, with subscriptionSkus ["x"], products ["y","x"] go to subsPurchases and
            // ["y"] goes to inAppPurchases.
            if (subscriptionSkus.isNotEmpty()) {
                purchasesList?.forEach { purchase ->
                    val subscriptionSku = purchase.products.firstOrNull { sku ->
                        subscriptionSkus.contains(sku)
                    }
                    if (subscriptionSku == null) {
                        addPurchaseIfAbsent(inAppPurchases, purchase)
                    } else {
                        addPurchaseIfAbsent(subsPurchases, purchase)
                    }
                }
            } else {
                // With no subscription extras configured, every purchase counts as in-app.
                subsPurchases.clear()
                addAllNewPurchases(inAppPurchases, purchasesList)
            }
            bindPurchasesToSkus(productDetails)

            inAppPurchasesLiveData.postValue(inAppPurchases)
            subsPurchasesLiveData.postValue(subsPurchases)
            productDetailsLiveData.postValue(productDetails)

            // Only inAppPurchases decides the purchased state, so purchases in subsPurchases alone
            // never set hasPurchases.
            checkPurchasedStatusUpdated(isQuery)
        } catch (e: Exception) {
            e.printStackTrace()
            logError(RuntimeException(e.message))
        }
    }

    /**
     * Fire-and-forget: a failed acknowledgement is logged and not retried here; the next
     * processAddPurchases run will send it again if the purchase is still unacknowledged.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        val params =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.acknowledgePurchase(
            params
        ) { billingResult ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(tag, "acknowledgePurchase: $responseCode $debugMessage")
        }
    }

    /**
     * Returns the launch response code and posts either launching_success or launching_error with
     * the debug message. A client that is not ready is only logged, and the launch is still
     * attempted.
     */
    private fun launchBillingFlow2(
        activity: Activity, params: BillingFlowParams
    ): Int {
        if (!billingClient.isReady) {
            Log.e(tag, "launchBillingFlow: BillingClient is not ready")
        }
        val billingResult: BillingResult = billingClient.launchBillingFlow(activity, params)
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            AnalyticBus.post(
                TrackEvent(
                    "launching_success", "none"
                )
            )
        } else AnalyticBus.post(TrackEvent("launching_error", debugMessage))
        Log.d(tag, "launchBillingFlow: BillingResponse $responseCode $debugMessage")
        return responseCode
    }

    /**
     * Counts acknowledged and unacknowledged purchases for the debug log only.
     */
    private fun logAcknowledgementStatus(purchasesList: List<Purchase>) {
        var ack_yes = 0
        var ack_no = 0
        for (purchase in purchasesList) {
            if (purchase.isAcknowledged) {
                ack_yes++
            } else {
                ack_no++
            }
        }
        Log.d(
            tag,
            "logAcknowledgementStatus: acknowledged=" + ack_yes +
                    " unacknowledged=" + ack_no
        )
    }

    fun resetRetryCounter() {
        retryCounter.set(1)
    }

    /**
     * When the given client is ready, the task runs at once and the counter is not touched.
     * Otherwise it follows the same attempt and delay rule as connectionRetryPolicy, resets the
     * counter when it gives up, and after the wait runs the task without checking readiness again.
     */
    private fun taskExecutionRetryPolicy(billingClient: BillingClient, task: () -> Unit) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            if (billingClient.isReady) {
                task()
                return@launch
            }
            val attempt = retryCounter.getAndIncrement()
            if (attempt >= maxRetries) {
                resetRetryCounter()
                statusLiveData.value?.status = BillingStatus.STOP_CONNECT
                statusLiveData.postValue(statusLiveData.value)
                return@launch
            }
            val initialDelay = (2.0F.pow(attempt) * retryBaseDelay).toLong()
            delay(initialDelay)
            task()
            // Attempts of 2 or more also log an error after running the task.
            if (attempt >= resetCount) {
                logError(RuntimeException("Billing failed to Connect, just ignore!"))
            }
        }
    }

    /**
     * Returns early only when the client is ready but the status is not CONNECTED; otherwise both
     * queries are tried, and each one checks the status again on its own.
     */
    fun refreshBilling() {
        if (statusLiveData.value?.status != BillingStatus.CONNECTED && isBillingReady()) {
            return
        }
        queryAllSkuDetails()
        queryAllPurchases()
    }

    /**
     * loadingSku stays LOADING until onProductDetailsResponse, onBillingSetupFinished or stop
     * changes it, so while it is LOADING, further calls do nothing.
     */
    fun queryAllSkuDetails() {
        try {
            if (statusLiveData.value?.status != BillingStatus.CONNECTED && isBillingReady()) {
                return
            }
            if (statusLiveData.value?.loadingSku == BillingStatus.LOADING) {
                return
            }
            if (skusList.isEmpty()) {
                return
            }
            statusLiveData.value?.loadingSku = BillingStatus.LOADING
            statusLiveData.postValue(statusLiveData.value)

            querySkuDetails(BillingClient.ProductType.SUBS)
            querySkuDetails(BillingClient.ProductType.INAPP)

        } catch (e: Exception) {
            e.fillInStackTrace()
        }
    }

    /**
     * Starts a new purchase round: the retry count goes back to 0, so checkPurchasedStatusUpdated
     * counts only the answers of this round.
     */
    fun queryAllPurchases() {
        try {
            if (statusLiveData.value?.status != BillingStatus.CONNECTED && isBillingReady()) {
                return
            }
            if (statusLiveData.value?.loadingPurchase == BillingStatus.LOADING) {
                return
            }
            statusLiveData.value?.loadingPurchase = BillingStatus.LOADING
            statusLiveData.value?.retry?.apply {
                set(0)
            }
            statusLiveData.postValue(statusLiveData.value)

            // The lists are replaced before querying, so the answers rebuild them from nothing;
            // the details are bound again against the emptied lists and posted.
            inAppPurchases = ArrayList()
            subsPurchases = ArrayList()
            bindPurchasesToSkus(productDetails)
            productDetailsLiveData.postValue(productDetails)

            queryPurchases(BillingClient.ProductType.INAPP)
            queryPurchases(BillingClient.ProductType.SUBS)
        } catch (e: Exception) {
            e.fillInStackTrace()
        }
    }

    /**
     * Without loaded details, an id counts as lifetime when it is a subscription extra or contains
     * "lifetime" in any case. With details, it counts only when a matching detail has product type
     * INAPP; an unknown id gives false.
     */
    fun isLifetimeProduct(productId: String?): Boolean {
        return try {
            when {
                productDetails.isEmpty() -> {
                    subscriptionSkus.contains(productId) ||
                            productId?.lowercase(Locale.ROOT)?.contains("lifetime") == true
                }

                else -> {
                    productDetails.firstOrNull { it.details.productId == productId }?.details?.let {
                        it.productType == BillingClient.ProductType.INAPP
                    } ?: false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Sends one request with every non-empty id under the given type. For example, ["a","","b"]
     * becomes two products. It runs through taskExecutionRetryPolicy, and the answer arrives in
     * onProductDetailsResponse.
     */
    private fun querySkuDetails(type: String) {
        try {
            if (statusLiveData.value?.status != BillingStatus.CONNECTED) {
                return
            }
            if (skusList.isEmpty()) return

            val productList = skusList.mapNotNull { sku ->
                if (sku.isNotEmpty()) QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                    .setProductType(type).build()
                else null
            }
            if (productList.isEmpty()) return

            Log.d(tag, "querySkuDetails: $type - ${skusList.joinToString(", ")}")
            val productDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build()

            taskExecutionRetryPolicy(billingClient) {
                billingClient.queryProductDetailsAsync(productDetailsParams, this)
            }
        } catch (e: Exception) {
            e.fillInStackTrace()
        }
    }

    /**
     * Public, but still gated on the CONNECTED status; the answer arrives in
     * onQueryPurchasesResponse.
     */
    fun queryPurchases(productType: String) {
        if (statusLiveData.value?.status != BillingStatus.CONNECTED) {
            return
        }
        Log.d(tag, "queryPurchases: $productType")
        taskExecutionRetryPolicy(billingClient) {
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(
                    productType
                ).build(), this
            )
        }
    }

    /**
     * With no key, every list passes. Otherwise each purchase's original JSON must verify against
     * its signature, and one failure fails the whole list; a null or empty list passes.
     */
    private fun isValidPurchases(purchasesList: List<Purchase>?): Boolean {
        if (billingVerifier.publicKey.isEmpty()) {
            return true
        }
        if (purchasesList != null && purchasesList.isNotEmpty()) {
            for (purchase in purchasesList) {
                if (!billingVerifier.verify(purchase.originalJson, purchase.signature)) {
                    return false
                }
            }
            return true
        }
        return true
    }

    /**
     * Checks isInitialized first, because reading the lateinit client before start would throw.
     */
    private fun isBillingReady(): Boolean {
        return ::billingClient.isInitialized && billingClient.isReady
    }

    /**
     * Returns false only when a purchase is already in progress; otherwise it launches the flow
     * and returns true, whatever the launch response code.
     */
    fun launchPurchaseFlow(
        app: Activity,
        sku: SkuDetailsHolder,
        oldSku: String?
    ): Boolean {
        if (purchaseInProgress) {
            return false
        }
        // This is an upgrade only when oldSku is given, differs from the new product, the new
        // product is a subscription, and a stored subscription purchase contains oldSku.
        val oldPurchase: Purchase? = if (oldSku != null
            && oldSku != sku.details.productId
            && sku.details.productType == BillingClient.ProductType.SUBS
        ) {
            findSubsPurchases(oldSku).firstOrNull()
        } else null

        // An upgrade replaces the old purchase token with prorated charging.
        val upgradeParams = if (oldPurchase != null) {
            SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldPurchase.purchaseToken)
                .setSubscriptionReplacementMode(SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                .build()
        } else null

        val tokenForBasePlan = getCheapestOfferToken(sku.details.subscriptionOfferDetails)

        val productDetailsParamsList = ImmutableList.of(
            ProductDetailsParams.newBuilder().setProductDetails(sku.details).apply {
                // Only subscription products have offer details, so the cheapest offer token is
                // set only for them.
                if (sku.details.subscriptionOfferDetails != null) setOfferToken(
                    tokenForBasePlan
                )
            }.build()
        )

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList).apply {
                // The personalized-offer flag is set only together with upgrade parameters.
                if (upgradeParams != null) {
                    setSubscriptionUpdateParams(upgradeParams)
                    setIsOfferPersonalized(true)
                }
            }

        val build = billingFlowParamsBuilder.build()
        launchBillingFlow2(app, build)

        trackPurchaseEvent(sku)

        selectedSku = sku
        val priceFormatted = sku.details.getFormattedPrice().filter { s ->
            s.toString().isNotEmpty()
        }
        // Stores the formatted price under the product id as the preference key, so a later read
        // can find the price of the chosen product.
        preferences.storeData(
            sku.details.productId, priceFormatted
        )
        saveTrackingInfo()
        purchaseInProgress = true
        return true
    }

    /**
     * Uses "error_event" for a missing title or dsCondition, so the analytics event is always
     * posted.
     */
    private fun trackPurchaseEvent(sku: SkuDetailsHolder?) {
        val trackingInfo = TrackingInfo(
            sku?.details?.title ?: "error_event",
            dsCondition ?: "error_event",
            extraInfo
        )
        logMessage(trackingInfo.toString(), tag)
        AnalyticBus.post(trackingInfo)
    }

    /**
     * Runs only when dsCondition is set, and then overwrites each field that is present in the
     * saved JSON; a parse error is printed and the current fields are kept.
     */
    private fun resetTrackingInfo() {
        if (!dsCondition.isNullOrEmpty()) {
            try {
                val data = preferences.getData(AppConstants.trackingParamKey, "")
                if (data.isEmpty()) return
                val typeToken = object : TypeToken<TrackingPayload>() {}.type
                val trackingPayload: TrackingPayload = Gson().fromJson(
                    data, typeToken
                )

                trackingPayload.pageName?.let { pageName = it }
                trackingPayload.dsName?.let { dsName = it }
                trackingPayload.dsCondition?.let { dsCondition = it }
                trackingPayload.extraInfo?.let { extraInfo = it }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun saveTrackingInfo() {
        // Writes the payload only while dsCondition is null or empty.
        if (!dsCondition.isNullOrEmpty()) return
        val trackingPayload = TrackingPayload(
            pageName = pageName,
            dsName = dsName,
            dsCondition = dsCondition,
            extraInfo = extraInfo
        )
        val trackingPayloadJson = Gson().toJson(trackingPayload)
        preferences.storeData(AppConstants.trackingParamKey, trackingPayloadJson)
    }

    /**
     * With isQuery set, it counts one more query answer before deciding. Any in-app purchase marks
     * the app as purchased at once. Otherwise the not-purchased state is saved only after the
     * count reaches AppConstants.maxItems, so early empty answers do not clear an earlier
     * purchase.
     */
    private fun checkPurchasedStatusUpdated(isQuery: Boolean = false) {
        try {
            if (isQuery) statusLiveData.value?.retry?.apply {
                getAndIncrement()
            }
            val hasAnyProductPurchased = inAppPurchases.isNotEmpty()

            val productPurchased = productDetails.findLast {
                !it.purchases.isNullOrEmpty()
            }

            // savePurchaseInfo gets the last detail that has bound purchases, which may be null
            // when no detail is bound yet.
            if (hasAnyProductPurchased) {
                hasPurchases = true
                savePurchaseInfo(productPurchased, preferences)
                updatePurchasedState(productDetails, null)
                return
            }
            if ((statusLiveData.value?.retry?.get() ?: 0) >= AppConstants.maxItems) {
                hasPurchases = false
                savePurchaseInfo(null, preferences)
                updatePurchasedState(productDetails, null)
            }
        } catch (e: Exception) {
            e.fillInStackTrace()
        }
    }

    /**
     * Removes only ids already in skusList, so duplicates inside newSkuList remain. For example,
     * ["a"] plus ["a","b","b"] gives ["a","b","b"]. The lists are reset and refreshed only when
     * something new was added.
     */
    fun addSkus(newSkuList: List<String>) {
        val newUniqueSkus = newSkuList.filterNot { sku ->
            skusList.any {
                it == sku
            }
        }
        if (newUniqueSkus.isNotEmpty()) {
            skusList = skusList + newUniqueSkus
            resetPurchaseLists()
        }
        skusList.forEach {
            logMessage("--sku: $it", tag)
        }
    }

    /**
     * Clears all cached purchases and details, posts the empty lists, and queries again through
     * refreshBilling's gates.
     */
    fun resetPurchaseLists() {
        subsPurchases = mutableListOf()
        inAppPurchases = mutableListOf()
        productDetails = mutableListOf()

        inAppPurchasesLiveData.postValue(inAppPurchases)
        subsPurchasesLiveData.postValue(subsPurchases)
        productDetailsLiveData.postValue(productDetails)
        refreshBilling()
    }

    /**
     * Returns stored in-app purchases whose product list contains the id; the list is empty when
     * there is no match.
     */
    fun findInAppPurchases(sku: String): List<Purchase> {
        return inAppPurchases.filter {
            !it.isNull() && !it.products.isNull() && it.products.contains(sku)
        }
    }

    /**
     * launchPurchaseFlow uses this to find the old subscription for an upgrade.
     */
    fun findSubsPurchases(sku: String): List<Purchase> {
        return subsPurchases.filter {
            !it.isNull() && !it.products.isNull() && it.products.contains(sku)
        }
    }
}
