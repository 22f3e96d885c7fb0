package unnamed

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * The last verified purchase, stored as JSON in the preferences.
 */
data class PurchaseData(
    var purchaseToken: String? = null,
    var products: List<String>? = null,
)

fun toPurchaseData(p: Purchase?, d: ProductDetails): PurchaseData =
    PurchaseData(p?.purchaseToken, p?.products ?: listOf(d.productId))
