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

    fun isSubscription() = details.productType == BillingClient.ProductType.SUBS
}
