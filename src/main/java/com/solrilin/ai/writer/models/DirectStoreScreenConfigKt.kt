/*
 * Helpers that choose the display config for a SKU and turn its price into label text.
 * findItemConfigs filters configs by product id substring and prefers a trial entry for trial
 * SKUs. The price helpers convert micros to units, divide by the config's week count and put the
 * formatted result in place of %@ in the label or description.
 */
@file:JvmName("DirectStoreScreenConfigKt")

package com.solrilin.ai.writer.models

import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.utils.getPriceMicros
import unnamed.PriceFormatUtils
import unnamed.SkuInfoUtils

fun DirectStoreScreenConfig.findItemConfigs(skuInfo: SkuInfo): DSItemConfigs? {
    val configs = this.configs?.filter { item ->
        return@filter item.item?.let { skuInfo.sku.productDetails.productId.contains(it) } ?: false
    }

    val isTrialItem = SkuInfoUtils.isTrialSku(skuInfo)

    // For a trial SKU, only configs whose item contains "trial" in any case qualify; if none does,
    // the result is null with no fallback.
    if (isTrialItem) {
        return configs?.firstOrNull {
            it.item?.lowercase()?.contains("trial") == true
        }
    }

    return configs?.firstOrNull()
}

fun DSItemConfigs.isPerWeek(): Boolean {
    // Returns true unless week is exactly 1, so null, 2 or 4 all count as per-week.
    return this@isPerWeek.week == null || this@isPerWeek.week != 1
}

fun DSItemConfigs.getFormattedPricePerWeek(skuInfo: SkuInfo): String {
    val skuDetails = skuInfo.sku.productDetails
    val priceMicros = skuDetails.getPriceMicros()
    // Example: 9990000 micros gives 9.99; with week 4 the per-unit value is about 2.50.
    var pricePerUnitF = priceMicros / 1000000f

    val week = this.week ?: 1
    pricePerUnitF /= week

    return PriceFormatUtils.formatPricePerUnit(skuDetails, pricePerUnitF)
}

fun DSItemConfigs.getFormattedPriceFromLabel(skuInfo: SkuInfo): String {
    val priceFormat = SkuInfoUtils.getFormattedPrice(skuInfo)
    // A null label becomes an empty string.
    return (this.label ?: "").replace("%@", priceFormat)
}

fun DSItemConfigs.pricePerUnitDescription(skuInfo: SkuInfo): String {
    val skuDetails = skuInfo.sku.productDetails
    val priceMicros = skuDetails.getPriceMicros()
    var pricePerUnitF = priceMicros / 1000000f

    val week = this.week ?: 1
    pricePerUnitF /= week

    val finalPrice = PriceFormatUtils.formatPricePerUnit(skuDetails, pricePerUnitF)
    return (this.description ?: "").replace("%@", finalPrice)
}
