/*
 * Connects a billing manager's live purchase and product data to a store list adapter and,
 * optionally, a RecyclerView. `start` registers two observers that reparse the JSON configs passed
 * to it on every emission. The purchases observer disables the adapter when a lifetime item is
 * owned. The product-details observer builds the visible list from the store config, drops owned
 * products, flags promoted items and records a `status`. Item clicks record tracking info and then
 * launch a purchase. Subclasses receive both updates through the two abstract callbacks.
 */
package co.solvaza.library.managers

import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.solvaza.library.extension.isNull
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.logInfo
import co.solvaza.library.objects.IAPItem
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.objects.StatusFirebaseDS
import co.solvaza.library.objects.StatusStoreDS
import co.solvaza.library.objects.StoreConfigItem
import co.solvaza.library.utils.NetworkUtil
import co.solvaza.library.views.base.BaseDirectStoreAdapter
import com.android.billingclient.api.Purchase
import unnamed.DirectStoreStatus

abstract class DirectStoreManager(
    private val activity: ComponentActivity,
    private val billingClientManager: BillingClientManager,
    private val directStoreAdapter: BaseDirectStoreAdapter<*>,
    private val isTestingDirectStore: Boolean,
    private val dsType: String,
    private val recyclerView: RecyclerView?,
    private val pageName: String,
    private val dsName: String,
    private val isAutoShow: Boolean,
    private val dsCondition: String,
    private val trackingExtraInfo: Map<String, String>
) {

    /**
     * The activity is the lifecycle owner, so every observer registered here follows the
     * activity's lifecycle.
     */
    private val lifecycleOwner: LifecycleOwner = activity
    /**
     * These three fields are overwritten by `updateConfigs` at the start of each observer run,
     * never in the constructor.
     */
    private var directStoreJsonConfig: String = ""
    private var iapItemJsonConfig: String = ""
    private var iapItems: List<IAPItem> = emptyList()
    /**
     * Read once at construction and reused for every click's tracking call.
     */
    private val networkInfo: String = NetworkUtil.getNetworkInfo(activity)
    private val isDefaultType = dsType == StoreConfigItem.DS_DEFAULT_TYPE

    fun start(
        storeConfig: String,
        itemConfig: String,
    ): DirectStoreManager {
        // A failure during registration is only logged, and `this` is still returned.
        try {
            billingClientManager.inAppPurchasesLiveData.observe(lifecycleOwner) { inAppPurchaseList ->
                try {
                    // `iapItems` is reparsed here so the lifetime check below uses the current
                    // item list.
                    updateConfigs(storeConfig, itemConfig)
                    val purchases = inAppPurchaseList ?: emptyList()

                    // Re-enabled first, so the adapter stays enabled unless some purchase in this
                    // emission matches a lifetime item.
                    directStoreAdapter.setDisabled(false)

                    purchases.forEach { purchase ->
                        iapItems.filter { !it.isNull() && !it.item.isNull() }.firstOrNull { iapFirebaseLoad ->
                            val purchaseMatches = purchase.products.filter { !it.isNull() }.any { purchasedSku ->
                                purchasedSku == iapFirebaseLoad.item
                            }
                            // Both conditions must hold: a purchased product equal to the item id,
                            // and that id reported as lifetime by the billing manager.
                            purchaseMatches && billingClientManager.isLifetimeProduct(iapFirebaseLoad.item)
                        }?.let {
                            directStoreAdapter.setDisabled(true)
                        }
                    }
                    directStoreAdapter.notifyDataSetChanged()
                    onPurchasesUpdated(inAppPurchaseList!!)
                } catch (e: Exception) {
                    e.fillInStackTrace()
                    // Only the message is kept; the original exception is not attached as a cause.
                    logError(RuntimeException(e.message))
                }
            }

            billingClientManager.productDetailsLiveData.observe(lifecycleOwner) { list ->
                try {
                    updateConfigs(storeConfig, itemConfig)
                    val skuDetails = list ?: emptyList()
                    // Leaves the adapter, callbacks and `status` untouched until items and both
                    // configs are present.
                    if (iapItems.isEmpty() || iapItemJsonConfig.isNull() || directStoreJsonConfig.isNull()) return@observe
                    val dsConfig = when (dsType) {
                        StoreConfigItem.DS_DEFAULT_TYPE -> {
                            if (isDefaultType) {
                                StoreConfigItem.loadDefaultConfig(directStoreJsonConfig)
                            } else {
                                StoreConfigItem.loadYearlyFirstConfig(directStoreJsonConfig)
                            }
                        }

                        StoreConfigItem.DS_YEARLY_FIRST_TYPE -> {
                            StoreConfigItem.loadYearlyFirstConfig(directStoreJsonConfig)
                        }

                        else -> {
                            StoreConfigItem.loadConfig(directStoreJsonConfig, dsType)
                        }
                    }
                    // Pairs each product detail with the IAP item of the same product id; details
                    // with no matching item are dropped.
                    val allSkuInfo = ArrayList<SkuInfo>()
                    skuDetails.forEach { skuDetail ->
                        if (skuDetail.isNull() || skuDetail.productDetails.isNull()) return@forEach
                        iapItems.find { !it.isNull() && it.item == skuDetail.productDetails.productId }?.let { iapFirebaseLoad ->
                            allSkuInfo.add(SkuInfo(skuDetail, iapFirebaseLoad))
                        }
                    }

                    // Takes the first product of each current purchase, with null for purchases
                    // that have no products.
                    val purchaseList = billingClientManager.inAppPurchasesLiveData.value ?: emptyList()
                    val purchasedProductIdList = purchaseList.map { purchase ->
                        if (!purchase.isNull() && purchase.products.isNotEmpty()) purchase.products.first() else null
                    }.toList()
                    // Walks config ids in config order, drops every occurrence of an owned id,
                    // removes duplicates, then keeps ids that have paired details. Example: config
                    // [a, b, c, a], owned [b], details for a and c gives [a, c].
                    val showingList = (dsConfig?.items ?: emptyList()).asSequence()
                        .minus(purchasedProductIdList)
                        .distinct()
                        .mapNotNull { hasProductId ->
                            allSkuInfo.find {
                                !it.sku.isNull() &&
                                        !it.sku.productDetails.isNull() &&
                                        it.sku.productDetails.productId == hasProductId
                            }
                        }.filter {
                            // Each survivor is flagged when its product id contains the promoted
                            // string as a substring. For example, promoted "yearly" flags both
                            // "pro_yearly" and "pro_yearly_trial".
                            !it.isNull() && !it.iapItem.isNull()
                        }.map {
                            // An empty or missing promoted id marks every item as promoted
                            it.iapItem?.promotedStoreConfig = !it.sku.isNull() && !it.sku.productDetails.isNull() &&
                                    it.sku.productDetails.productId.contains(dsConfig?.promoted ?: "")
                            it
                        }.toList()

                    // The adapter gets only the filtered list, while the subclass callback gets
                    // both the full paired list and the filtered one.
                    directStoreAdapter.updateList(showingList)

                    onSkuDetailsUpdated(allSkuInfo, showingList)

                    // SUCCESS only when every config id is shown. Example: three config ids with
                    // one owned gives two shown, so FAIL. A config with duplicate ids also lands
                    // on FAIL unless nothing is shown, and a missing config with nothing shown
                    // gives EMPTY.
                    status = DirectStoreStatus(
                        dsConfig?.items.orEmpty().size,
                        iapItems.size,
                        showingList.size,
                        list.size,
                        StatusFirebaseDS.NONE,
                        if (dsConfig?.items?.size == showingList.size) {
                            StatusStoreDS.SUCCESS
                        } else if (showingList.isEmpty()) {
                            StatusStoreDS.EMPTY
                        } else {
                            StatusStoreDS.FAIL
                        },
                        dsCondition
                    )
                } catch (e: Exception) {
                    e.fillInStackTrace()
                    logError(RuntimeException(e.message))
                }
            }
            // Tracking info is handed to the billing manager before the purchase flow starts.
            directStoreAdapter.setOnItemClick { _, skuInfo ->
                billingClientManager.updateTrackingInfo(
                    pageName,
                    dsName,
                    isAutoShow,
                    dsCondition,
                    networkInfo,
                    trackingExtraInfo
                )
                purchaseSku(skuInfo)
            }

            // The consume handler is attached only in testing mode.
            if (isTestingDirectStore) {
                directStoreAdapter.onConsumeClick = { _, skuInfo ->
                    onConsumeClick(skuInfo)
                }
            }

            // An existing layout manager is kept; only a missing one is replaced by a vertical
            // linear layout.
            recyclerView?.apply {
                layoutManager?.let {
                    this.layoutManager = it
                } ?: run {
                    this.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                }
                // Testing mode is set before the adapter is attached to the view.
                directStoreAdapter.isTestingMode = isTestingDirectStore
                adapter = directStoreAdapter
            }
        } catch (e: Exception) {
            e.fillInStackTrace()
            logError(RuntimeException(e.message))
        }
        // Returns the manager so construction and `start` can be chained.
        return this
    }

    private fun updateConfigs(directStoreJsonConfig: String, iapItemJsonConfig: String) {
        this.directStoreJsonConfig = directStoreJsonConfig
        this.iapItemJsonConfig = iapItemJsonConfig

        // Parsing happens on every call, so repeated emissions reparse the same JSON each time.
        this.iapItems = IAPItem.parseList(this.iapItemJsonConfig)
    }

    /**
     * Consumes only the first purchase attached to the item. Each click registers a new observer
     * on the returned result.
     */
    private fun onConsumeClick(skuInfo: SkuInfo) {
        skuInfo.sku.purchases?.getOrNull(0)?.let { purchase ->
            billingClientManager.consumePurchase(purchase).apply {
                observe(lifecycleOwner) {
                    logInfo("consume result: $it")
                    if (it!!) {
                        // On success, the purchase is removed locally by its token and the billing
                        // manager's purchase lists are reset.
                        skuInfo.sku.purchases = skuInfo.sku.purchases?.filter { it.purchaseToken != purchase.purchaseToken }?.toMutableList()
                        billingClientManager.resetPurchaseLists()
                    }
                }
            }
        }
    }

    /**
     * Returns without launching a purchase when the item already has an acknowledged purchase.
     */
    private fun purchaseSku(skuInfo: SkuInfo) {
        try {
            // Skips the flow when any purchase already attached to this item is acknowledged.
            if (skuInfo.sku.purchases?.any { it.isAcknowledged } == true) return
            val activePurchases = billingClientManager.inAppPurchasesLiveData.value ?: emptyList()
            // If the user purchased a lifetime product, do not show the purchase flow
            if (activePurchases.firstOrNull { targetPurchase ->
                    iapItems.any {
                        // Any owned lifetime item blocks every purchase, not just a purchase of
                        // that same item.
                        targetPurchase.products.contains(it.item) &&
                                it.isLifetime()
                    }
                } != null) return
            // The first acknowledged active purchase supplies the product id to upgrade from,
            // taking its last product. With no such purchase, upgradeSkuId is null.
            val acknowledgedPurchase =
                activePurchases.firstOrNull { it.isAcknowledged }
            val upgradeSkuId =
                if (acknowledgedPurchase?.products?.isNotEmpty() == true) acknowledgedPurchase.products.let {
                    it[it.lastIndex]
                } else null
            // `upgradeSkuId` is passed along with the chosen product.
            billingClientManager.launchPurchaseFlow(
                activity,
                skuInfo.sku,
                upgradeSkuId
            )
        } catch (e: Exception) {
            // Unlike in `start`, exceptions here are not logged.
            e.fillInStackTrace()
        }
    }

    /**
     * Stays null until the product-details observer completes a full pass.
     */
    var status: DirectStoreStatus? = null

    /**
     * Called after each purchases emission, once the adapter's enabled state has been refreshed.
     */
    abstract fun onPurchasesUpdated(purchaseList: List<Purchase>)
    /**
     * Receives every paired product and the filtered list that was shown.
     */
    abstract fun onSkuDetailsUpdated(fullSkuDetails: List<SkuInfo>, showingSkuDetails: List<SkuInfo>)
}
