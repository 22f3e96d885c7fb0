package unnamed

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * A product with its purchases.
 */
class SkuDetailsHolder(
    val details: ProductDetails,
    var purchases: MutableList<Purchase>?
) {
    var isPremium: Boolean = false

    val productDetails get() = details
    val isOwned get() = !purchases.isNullOrEmpty()

    // The first purchase's state under the billing library's name for its code.
    val inAppState get() = purchases?.firstOrNull()?.let { InAppState.entries.getOrNull(it.purchaseState) }

    fun isSubscription() = details.productType == BillingClient.ProductType.SUBS
}

/**
 * Purchase.PurchaseState's codes (0, 1, 2) by name.
 */
enum class InAppState { UNSPECIFIED_STATE, PURCHASED, PENDING }
