package co.solvaza.library.views.store

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.views.base.CommonBaseViewModel
import com.android.billingclient.api.Purchase
import unnamed.AppConstants
import unnamed.SkuDetailsHolder

class StoreViewModelCommon(
    app: Application,
    private val billingClientManager: BillingClientManager,
) : CommonBaseViewModel(app) {
    /**
     * Both fields start as the manager's own LiveData objects, so its updates reach observers
     * here.
     */
    var skuList: MutableLiveData<List<SkuDetailsHolder>> = billingClientManager.productDetailsLiveData

    var purchaseList: MutableLiveData<List<Purchase>> = billingClientManager.inAppPurchasesLiveData

    fun buy(
        activity: Activity,
        skuDetails: SkuDetailsHolder,
    ) {
        var oldPurchaseToken: String? = null
        // For "subs" the old token is the last product of the first acknowledged purchase;
        // it stays null when no purchase matches or it has no products.
        if (skuDetails.details.productType == "subs") {
            oldPurchaseToken = billingClientManager.inAppPurchasesLiveData.value
                ?.firstOrNull {
                    it.isAcknowledged
                }
                ?.products
                ?.let { if (it.isNotEmpty()) it.last() else null }
        }

        // Products whose id contains the key are bought without passing the old token
        val skuDetailToken: String? =
            if (!skuDetails.isSubscription() &&
                skuDetails.details.productId.uppercase()
                    .contains(AppConstants.lifetimeKey.uppercase())
            ) {
                null
            } else {
                oldPurchaseToken
            }

        billingClientManager.launchPurchaseFlow(activity, skuDetails, skuDetailToken)
    }
}
