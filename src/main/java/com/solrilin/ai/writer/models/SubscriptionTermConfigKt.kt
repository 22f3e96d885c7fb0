/*
 * Extensions that pick the term config matching a SKU's product id and render that SKU's price per
 * week into the config's unit template.
 */
@file:JvmName("SubscriptionTermConfigKt")

package com.solrilin.ai.writer.models

import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.utils.getPriceMicros
import unnamed.formatPrice

fun DSItemSubscriptionTermConfig.pricePerUnit(skuInfo: SkuInfo): String {
    // Price is spread over the configured number of weeks (defaults to one)
    val price = skuInfo.sku.productDetails.getPriceMicros() / 1E06F
    val pricePerWeek = price / (week ?: 1)
    val formattedPrice = skuInfo.sku.productDetails.formatPrice(pricePerWeek)
    // "%@" marks where the formatted price goes; a null unit yields an empty string.
    return (unit ?: "").replace("%@", formattedPrice)
}

fun SubscriptionTermConfig.findItemConfigs(skuInfo: SkuInfo): DSItemSubscriptionTermConfig? {
   return this.configs?.filter {
        it.item != null && skuInfo.sku.productDetails.productId.contains(it.item)
    }.let {
        // A trial SKU takes only a matching item containing "trial" in any case, otherwise the
        // first match; either way no match gives null.
        if (skuInfo.isTrial) {
            it?.find { it.item?.lowercase()?.contains("trial") ?: false }
        } else {
            it?.firstOrNull()
        }
    }

}
