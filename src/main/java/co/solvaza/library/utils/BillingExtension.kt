/*
 * Extension helpers for BillingClientManager that merge Play product details and purchases into
 * SkuDetailsHolder lists, read prices and billing periods from ProductDetails, and check purchase
 * tokens against the Google Play Developer API, returning Flows of VerifyResult. A holder's
 * purchase list comes from findInAppPurchases or findSubsPurchases, chosen by whether its product
 * id is in subscriptionSkus. reloadPurchases then saves and posts the manager's hasPurchases flag
 * and marks the purchase load as done. checkPurchaseWhenErrorQuery ties these together: it checks
 * the purchase saved in BaseSharePreference again on the IO dispatcher and hands each result to
 * PurchaseCheckCollector, which sets hasPurchases before calling reloadPurchases.
 */
package co.solvaza.library.utils

import android.content.Context

import co.solvaza.library.common.R
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.extension.isNull
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.logMessage
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.objects.ERROR_NETWORK
import co.solvaza.library.objects.PaymentState
import co.solvaza.library.objects.PurchaseState
import co.solvaza.library.objects.PurchaseType
import co.solvaza.library.objects.VerifyStatus

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.androidpublisher.AndroidPublisher
import com.google.api.services.androidpublisher.model.ProductPurchase
import com.google.api.services.androidpublisher.model.SubscriptionPurchase
import com.google.auth.http.HttpCredentialsAdapter
import com.google.auth.oauth2.GoogleCredentials

import java.text.NumberFormat
import java.util.Currency

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import unnamed.AppConstants
import unnamed.PurchaseData
import unnamed.SkuDetailsHolder
import unnamed.VerifyResult
import unnamed.toPurchaseData

fun BillingClientManager.addMissingSkuDetails(
    skuDetails: MutableList<SkuDetailsHolder>,
    products: List<ProductDetails>
) {
    if (products.isNull() || products.isEmpty()) return
    // A product counts as missing when no existing holder has the same productId. Holders whose
    // productDetails is null are ignored in that match.
    val missingProductDetails = products.filter { productDetails ->
        // if skuDetails does not contain this productId, then it's missing and we need to add it to augment.
        skuDetails.none { holder ->
            !productDetails.isNull() && !holder.isNull() && !holder.productDetails.isNull() && holder.productDetails.productId == productDetails.productId
        }
    }
    skuDetails.addAll(
        missingProductDetails.map {
            // A new holder gets its purchase list straight away, the same way attachOfferDetails
            // fills holders that already exist.
            SkuDetailsHolder(
                it,
                if (!subscriptionSkus.contains(it.productId)) {
                    findInAppPurchases(it.productId).toMutableList()
                } else {
                    findSubsPurchases(it.productId).toMutableList()
                }
            )
        }
    )
}

fun addPurchaseIfAbsent(
    parent: MutableList<Purchase>,
    child: Purchase
) {
    // Purchases are matched by purchaseToken, so adding the same purchase a second time leaves the
    // list unchanged.
    if (!parent.any { p ->
            !p.isNull() && p.purchaseToken == child.purchaseToken
        }) {
        parent.add(child)
    }
}

fun addAllNewPurchases(
    parent: MutableList<Purchase>,
    child: List<Purchase>?
) {
    // Each new purchase is compared only with what parent held before this call, so a token
    // repeated inside child is added once per copy. A null child adds nothing.
    val missingPurchases = child?.filter { p ->
        !parent.any { p2 ->
            !p2.isNull() && !p.isNull() && p.purchaseToken == p2.purchaseToken
        }
    }
    missingPurchases?.let { ls -> parent.addAll(ls) }
}

fun BillingClientManager.checkPurchaseWhenErrorQuery(
    context: Context,
    googlePulicKeyRaw: Int,
    skuDetailList: MutableList<SkuDetailsHolder>,
    sharePreference: BaseSharePreference
) {
    // The saved data sits in a shared Ref so PurchaseCheckCollector can swap it for the cleared
    // data when the check fails. Later reads then see the empty record.
    val purchaseData = Ref.ObjectRef<PurchaseData>()
    purchaseData.element = sharePreference.getPurchaseData()
    val purchaseToken = purchaseData.element.purchaseToken
    // An empty saved token means nothing is checked and hasPurchases is left as it was. Otherwise
    // the blocking HTTP check runs on the IO dispatcher.
    if (!purchaseToken.isNullOrEmpty()) CoroutineScope(Dispatchers.IO).launch {
        // The last saved product id picks the API endpoint: products when isLifetimeProduct says
        // so, subscriptions otherwise. Any exception thrown by the flow is turned into
        // VERIFY_IGNORE, which the collector counts as purchased.
        verifyPurchaseV4(
            context,
            googlePulicKeyRaw,
            purchaseData.element.products?.lastOrNull(),
            purchaseData.element.purchaseToken,
            isLifetimeProduct(purchaseData.element.products?.lastOrNull())
        ).catch { emit(VerifyResult(VerifyStatus.VERIFY_IGNORE)) }.collect(
            PurchaseCheckCollector(
                this@checkPurchaseWhenErrorQuery,
                sharePreference,
                purchaseData,
                skuDetailList
            )
        )
    }
}

fun BillingClientManager.initLoadingState() = updateLoadingState()

/**
 * With a null premium id, every holder ends up with isPremium false, because a productId never
 * equals null.
 */
fun BillingClientManager.bindPurchasesToSkus(list: MutableList<SkuDetailsHolder>) = attachOfferDetails(list, null)

fun BillingClientManager.updatePurchasedState(list: List<SkuDetailsHolder>, productPremium: String?) =
    reloadPurchases(list, productPremium)

fun BillingClientManager.updateLoadingState(isError: Boolean = false) {
    // An error forces hasPurchases to false whatever the stored flag says. Otherwise the flag
    // saved by reloadPurchases is used.
    this.hasPurchases = if (!isError) preferences.isAppPurchased() else false
    this.purchasedLiveData.postValue(this.hasPurchases)
}


fun ProductDetails.getFormattedPrice(): String {
    return if (productType == BillingClient.ProductType.INAPP) {
        oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    } else {
        // For subscriptions the price comes from the last pricing phase of the first offer, which
        // is the phase after any trial or intro phases. Example: phases [free, 4,99/month] give
        // "4,99".
        subscriptionOfferDetails?.let { offerDetails ->
            offerDetails.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
        } ?: ""
    }
}

/**
 * Finds the first zero-priced phase of the first offer. Example: phases [0 micros "P7D", 4990000
 * micros "P1M"] give "P7D". With no free phase the result is "".
 */
fun ProductDetails.getFreeTrialPeriod(): String {
    return subscriptionOfferDetails?.let { offerDetails ->
        offerDetails.firstOrNull()?.pricingPhases?.pricingPhaseList?.find { it.priceAmountMicros == 0L }
            ?.billingPeriod
    } ?: ""
}

fun ProductDetails.getPrice(): Double {
    val numberFormat = NumberFormat.getInstance()
    // Currency.getInstance throws IllegalArgumentException for a code it does not know, including
    // "". So this needs price data that getCurrencyCode can read.
    val currency = Currency.getInstance(getCurrencyCode())
    numberFormat.maximumFractionDigits = currency.defaultFractionDigits
    numberFormat.currency = currency
    // Micros are millionths of the currency unit. Example: 4990000 gives 4.99.
    return getPriceMicros().div(1000000.0)
}

fun ProductDetails.getPriceMicros(): Long {
    return if (productType == BillingClient.ProductType.INAPP) {
        oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
    } else {
        subscriptionOfferDetails?.let { offerDetails ->
            offerDetails.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.priceAmountMicros
        } ?: 0L
    }
}

fun ProductDetails.getCurrencyCode(): String {
    return if (productType == BillingClient.ProductType.INAPP) {
        // This inner return leaves the function directly. It gives the same result as the value of
        // the if branch.
        return oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
    } else {
        subscriptionOfferDetails?.let { offerDetails ->
            offerDetails.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.priceCurrencyCode
        } ?: ""
    }
}

fun ProductDetails.getBasePlanPeriod(): String {
    return subscriptionOfferDetails?.let { offerDetails ->
        offerDetails.firstOrNull()?.pricingPhases?.pricingPhaseList?.findLast { it.priceAmountMicros != 0L }?.billingPeriod
    } ?: ""
}

/**
 * A subscription counts as free when the first phase of its first offer costs 0, so a leading free
 * trial makes this true. Missing price data gives false, because null is not 0L.
 */
fun ProductDetails.isFree(): Boolean {
    return if (productType == BillingClient.ProductType.INAPP) {
        val firstOffer = oneTimePurchaseOfferDetails?.priceAmountMicros
        firstOffer == 0L
    } else {
        val firstOffer =
            subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros
        firstOffer == 0L
    }
}

/**
 * Scans every phase of every offer and keeps the offer token of the cheapest phase. Example: offer
 * A [0, 4990000] and offer B [2990000] give A, because A's free phase (0) beats B's 2990. The
 * strict < keeps the first offer on ties. Empty or null input gives "".
 */
fun getCheapestOfferToken(offerDetails: List<ProductDetails.SubscriptionOfferDetails>?): String {
    var token = ""
    var cheapestOffer = Int.MAX_VALUE
    if (!offerDetails.isNullOrEmpty()) {
        for (details in offerDetails) {
            for (pricingPhase in details.pricingPhases.pricingPhaseList) {
                // Dividing by 1000 before toInt keeps ordinary micro prices inside Int range.
                // Prices that differ by less than 1000 micros count as equal.
                val priceAmountMicros = (pricingPhase.priceAmountMicros / 1000).toInt()
                if (priceAmountMicros < cheapestOffer) {
                    cheapestOffer = priceAmountMicros
                    token = details.offerToken
                }
            }
        }
    }

    return token
}

fun BillingClientManager.attachOfferDetails(
    skuDetails: List<SkuDetailsHolder>,
    productPremium: String? = null
) {
    // Null holders and holders without productDetails are skipped. Every other holder gets a new
    // purchase list each call, replacing the old one.
    skuDetails.forEach { holder ->
        if(!holder.isNull() && !holder.productDetails.isNull()){
            val productId = holder.productDetails.productId
            holder.purchases = if (!subscriptionSkus.contains(productId)) {
                findInAppPurchases(productId).toMutableList()
            } else {
                findSubsPurchases(productId).toMutableList()
            }
            holder.isPremium = productId == productPremium
        }
    }
}

fun savePurchaseInfo(
    augmentedSkuDetails: SkuDetailsHolder?,
    sharePreference: BaseSharePreference
) {
    // A null holder saves an empty PurchaseData(), which clears the stored purchase. Otherwise the
    // holder's last purchase is saved with its details.
    augmentedSkuDetails?.let { holder ->
        sharePreference.setPurchaseData(
            toPurchaseData(
                holder.purchases?.lastOrNull(),
                holder.productDetails
            )
        )
    } ?: sharePreference.setPurchaseData(PurchaseData())
}


fun BillingClientManager.reloadPurchases(
    skuDetails: List<SkuDetailsHolder>,
    productPremium: String?
) {
    try {
        // Order matters: the holders are refreshed first, then hasPurchases (set by the caller) is
        // saved and posted. Only after that is the status set to LOAD_PURCHASE_SUCCESS. When
        // statusLiveData has no value, the status update is skipped and null is posted again.
        attachOfferDetails(skuDetails, productPremium)
        preferences.setAppPurchased(hasPurchases)
        purchasedLiveData.postValue(hasPurchases)
        statusLiveData.value?.loadingPurchase = BillingStatus.LOAD_PURCHASE_SUCCESS
        statusLiveData.postValue(statusLiveData.value)
    } catch (e: Exception) {
        e.fillInStackTrace()
    }
}

fun verifyPurchaseV2(
    sharePreference: BaseSharePreference,
    context: Context,
    googlePulicKeyRaw: Int,
    purchase: Purchase?,
    shouldCheck: Boolean,
    isProduct: Boolean
): Flow<VerifyResult> = flow {

    // With no credentials resource or with checking turned off, no API call is made. The result
    // depends only on the order id: it is ignored when the id is empty or contains "GPA", and it
    // fails otherwise.
    if (googlePulicKeyRaw == 0 || !shouldCheck) {
        if (purchase?.orderId.isNullOrEmpty() || isGpaOrderId(purchase?.orderId)) {

            emit(VerifyResult(VerifyStatus.VERIFY_IGNORE))
        } else {
            emit(
                VerifyResult(
                    VerifyStatus.VERIFY_FAIL,
                    context.getString(R.string.string_payment_failed)
                )
            )
        }
        return@flow
    }
    if (purchase == null) {
        emit(VerifyResult(VerifyStatus.VERIFY_IGNORE))
        return@flow
    }

    val orderId = purchase.orderId
    // When the purchase has an order id, the id must contain "GPA". A purchase with no order id
    // goes on to the cached check and the API check.
    if (!orderId.isNullOrEmpty() && !isGpaOrderId(orderId)) {
        emit(
            VerifyResult(
                VerifyStatus.VERIFY_FAIL,
                context.getString(R.string.string_payment_failed)
            )
        )
        return@flow
    }

    // A stored success key that matches either the order id or the token skips the network call.
    // The success branch below writes that key.
    val lastVerifiedOrderId =
        sharePreference.context.getPrefs().getString(AppConstants.verifySuccessOrderIdKey, "") ?: ""
    if (lastVerifiedOrderId.isNotEmpty() && (lastVerifiedOrderId == purchase.orderId || lastVerifiedOrderId == purchase.purchaseToken)) {
        emit(VerifyResult(VerifyStatus.VERIFY_SUCCESS))
        return@flow
    }
    try {
        val transport = NetHttpTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        // The raw resource is read as Google credentials scoped to the androidpublisher API. Both
        // requests are built, but only the one chosen by isProduct is executed.
        val credentials = GoogleCredentials.fromStream(context.resources.openRawResource(googlePulicKeyRaw))
            .createScoped(mutableListOf("https://www.googleapis.com/auth/androidpublisher"))
        val requestInitializer = HttpCredentialsAdapter(credentials)
        val androidPublisher =
            AndroidPublisher.Builder(transport, jsonFactory, requestInitializer).build()
        val product =
            androidPublisher
                .purchases()
                .products()
                .get(
                    purchase.packageName, purchase.products.lastOrNull(),
                    purchase.purchaseToken
                )
        val subscriptionPurchase = androidPublisher
            .purchases()
            .subscriptions()
            .get(
                purchase.packageName, purchase.products.lastOrNull(),
                purchase.purchaseToken
            )

        val productPurchase: ProductPurchase?
        val subscriptionPurchaseResult: SubscriptionPurchase?
        if (isProduct) {
            productPurchase = product.execute()
            subscriptionPurchaseResult = null
        } else {
            subscriptionPurchaseResult = subscriptionPurchase.execute()
            productPurchase = null
        }

        // A null result compares as not equal to false. Because one side is always null, this
        // reduces to whether the executed response is empty. An empty response fails.
        if (subscriptionPurchaseResult?.isEmpty() != false && productPurchase?.isEmpty() != false
        ) {
            emit(
                VerifyResult(
                    VerifyStatus.VERIFY_FAIL,
                    context.getString(R.string.string_verify_fail)
                )
            )
        } else {
            val isFreeTrial =
                subscriptionPurchaseResult?.paymentState == 2
            // A paymentState of 2 counts here as a free trial, so the token is stored. Any other
            // result clears the stored trial token.
            sharePreference.storeData(
                AppConstants.trialTokenKey,
                if (isFreeTrial) purchase.purchaseToken else ""
            )

            val paymentState =
                subscriptionPurchaseResult?.paymentState ?: -1
            val purchaseState =
                productPurchase?.purchaseState ?: -1
            val purchaseType =
                subscriptionPurchaseResult?.purchaseType ?: productPurchase?.purchaseType ?: -1
            // Accepted: subscription paymentState 1 or 2, or product purchaseState 0
            if (subscriptionPurchaseResult?.paymentState == 1 ||
                subscriptionPurchaseResult?.paymentState == 2 ||
                productPurchase?.purchaseState == 0
            ) {
                // The order id is remembered, or the token when there is none. A later call with
                // this id or token then returns success straight from the cache check.
                sharePreference.storeData(
                    AppConstants.verifySuccessOrderIdKey,
                    purchase.orderId ?: purchase.purchaseToken
                )
                emit(
                    VerifyResult(
                        VerifyStatus.VERIFY_SUCCESS,
                        PaymentState.toString(paymentState),
                        PurchaseState.toString(purchaseState),
                        PurchaseType.toString(purchaseType),
                    )
                )
            } else {
                emit(
                    VerifyResult(
                        VerifyStatus.VERIFY_SKIP_RETRY,
                        context.getString(R.string.string_verify_fail),
                    )
                )
            }
        }
    } catch (e: Exception) {
        e.message?.let { logMessage(it) }
        logError(RuntimeException("VerifyPurchaseV2 Exception, just ignore! ${e.message}"))
        // A GoogleJsonResponseException means the API sent back an error and gives FAIL. Every
        // other exception becomes ERROR_NETWORK thrown out of the flow, so collectors must catch
        // it.
        if (e is GoogleJsonResponseException) {
            emit(
                VerifyResult(
                    VerifyStatus.VERIFY_FAIL,
                    context.getString(R.string.string_verify_fail)
                )
            )
        } else {
            throw ERROR_NETWORK()
        }
    }
}

fun isGpaOrderId(orderId: String?): Boolean {
    // The check is case-sensitive. A null id gives false.
    return orderId?.contains("GPA") == true
}

/**
 * Does the same Play API check as verifyPurchaseV2 but uses the app's own package name and the
 * given product id. It has no order-id rules, no cache, and stores nothing.
 */
fun verifyPurchaseV4(
    context: Context,
    googlePulicKeyRaw: Int,
    productId: String?,
    purchaseToken: String?,
    isProduct: Boolean
): Flow<VerifyResult> = flow {
    if (googlePulicKeyRaw == 0) {
        emit(VerifyResult(VerifyStatus.VERIFY_IGNORE))
        return@flow
    }
    // A missing token fails outright, while missing credentials give IGNORE. Callers such as
    // PurchaseCheckCollector treat IGNORE as purchased.
    if (purchaseToken.isNullOrEmpty()) {
        emit(VerifyResult(VerifyStatus.VERIFY_FAIL))
        return@flow
    }

    try {
        val transport = NetHttpTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        val credentials = GoogleCredentials.fromStream(context.resources.openRawResource(googlePulicKeyRaw))
            .createScoped(mutableListOf("https://www.googleapis.com/auth/androidpublisher"))
        val requestInitializer = HttpCredentialsAdapter(credentials)
        val androidPublisher =
            AndroidPublisher.Builder(transport, jsonFactory, requestInitializer).build()
        val product =
            androidPublisher
                .purchases()
                .products()
                .get(
                    context.packageName, productId,
                    purchaseToken
                )
        val subscriptionPurchase = androidPublisher
            .purchases()
            .subscriptions()
            .get(
                context.packageName, productId,
                purchaseToken
            )

        val productPurchase: ProductPurchase?
        val subscriptionPurchaseResult: SubscriptionPurchase?
        if (isProduct) {
            productPurchase = product.execute()
            subscriptionPurchaseResult = null
        } else {
            subscriptionPurchaseResult = subscriptionPurchase.execute()
            productPurchase = null
        }

        if (subscriptionPurchaseResult?.isEmpty() != false && productPurchase?.isEmpty() != false) {
            emit(VerifyResult(VerifyStatus.VERIFY_FAIL))
        } else {
            val paymentState =
                subscriptionPurchaseResult?.paymentState ?: -1
            val purchaseState =
                productPurchase?.purchaseState ?: -1
            val purchaseType =
                subscriptionPurchaseResult?.purchaseType ?: productPurchase?.purchaseType ?: -1
            // Accepted: subscription paymentState 1 or 2, or product purchaseState 0
            if (subscriptionPurchaseResult?.paymentState == 1 ||
                subscriptionPurchaseResult?.paymentState == 2 ||
                productPurchase?.purchaseState == 0
            ) {
                emit(
                    VerifyResult(
                        VerifyStatus.VERIFY_SUCCESS,
                        PaymentState.toString(paymentState),
                        PurchaseState.toString(purchaseState),
                        PurchaseType.toString(purchaseType),
                    )
                )
            } else {
                emit(VerifyResult(VerifyStatus.VERIFY_FAIL))
            }
        }
    } catch (e: Exception) {
        e.message?.let { logMessage(it) }
        // Unlike verifyPurchaseV2, an exception that is not a GoogleJsonResponseException is
        // emitted as IGNORE instead of thrown, so the flow finishes normally.
        if (e is GoogleJsonResponseException) {
            emit(VerifyResult(VerifyStatus.VERIFY_FAIL))
        } else {
            emit(VerifyResult(VerifyStatus.VERIFY_IGNORE))
        }
    }
}
