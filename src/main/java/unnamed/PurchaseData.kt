package unnamed

/**
 * The last verified purchase, stored as JSON in the preferences.
 */
data class PurchaseData(
    var purchaseToken: String? = null,
    var products: List<String>? = null,
)
