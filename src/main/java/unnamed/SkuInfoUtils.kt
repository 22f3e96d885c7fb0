package unnamed

import co.solvaza.library.objects.SkuInfo

/**
 * What the store screens ask of a store row.
 */
object SkuInfoUtils {
    fun isTrialSku(skuInfo: SkuInfo): Boolean = skuInfo.isTrial

    fun hasFreeTrial(skuInfo: SkuInfo): Boolean = skuInfo.isTrial

    // A trial row of the trial switch, and its regular counterpart: a subscription without a trial.
    fun isTrialPackage(skuInfo: SkuInfo): Boolean = skuInfo.isTrial

    fun isIntroPackage(skuInfo: SkuInfo): Boolean = skuInfo.sku.isSubscription() && !skuInfo.isTrial

    // "then <price>" follows a free trial.
    fun isSubSkuType1Exist(skuInfo: SkuInfo): Boolean = skuInfo.isTrial

    // A one-time product, or one the IAP config marks as lifetime.
    fun isLifetime(skuInfo: SkuInfo): Boolean =
        !skuInfo.sku.isSubscription() || skuInfo.iapItem?.isLifetime() == true

    fun getFormattedPrice(skuInfo: SkuInfo): String = skuInfo.formattedPrice

    fun formatPrice(skuInfo: SkuInfo): String = skuInfo.formattedPrice
}
