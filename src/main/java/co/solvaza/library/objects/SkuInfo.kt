package co.solvaza.library.objects

import co.solvaza.library.extension.formatPeriod
import co.solvaza.library.utils.getBasePlanPeriod
import co.solvaza.library.utils.getFormattedPrice
import co.solvaza.library.utils.getFreeTrialPeriod
import com.android.billingclient.api.BillingClient
import unnamed.SkuDetailsHolder

/**
 * A store row: a product with its purchases, joined with its IAP config item.
 */
class SkuInfo(val sku: SkuDetailsHolder, val iapItem: IAPItem?) {
    val formattedPrice: String
        get() = sku.details.getFormattedPrice()

    val displayName: String
        get() = iapItem?.title ?: sku.details.name

    // The config's format with the price filled in, e.g. "$4.99 per month".
    val moreDescription: String?
        get() = iapItem?.parseFormat(formattedPrice)

    // The store config's promoted item wins over the IAP config's own flag.
    val isPromoted: Boolean
        get() = iapItem?.promotedStoreConfig ?: iapItem?.isPromoted ?: false

    val isTrial: Boolean
        get() = sku.details.getFreeTrialPeriod().isNotEmpty()

    val isConsumable: Boolean
        get() = sku.details.productType == BillingClient.ProductType.INAPP

    // No config carries an icon; 0 leaves the row without one.
    val icon: Int = 0

    fun getSubscriptionPeriod(): String = formatPeriod(sku.details.getBasePlanPeriod())

    fun getTrialPeriod(): String = formatPeriod(sku.details.getFreeTrialPeriod())
}
