/*
 * Picks the first config whose item text appears in the SKU's product id. Configs with a null or
 * empty item or name are skipped, and a null list gives null.
 */
@file:JvmName("DirectAdapterItemConfigKt")

package com.solrilin.ai.writer.models

import co.solvaza.library.objects.SkuInfo

fun List<DirectAdapterItemConfig>?.findItemConfig(skuInfo: SkuInfo): DirectAdapterItemConfig? {
    return this?.find { config ->
        val configItem = config.item ?: return@find false
        if (configItem.isEmpty()) {
            return@find false
        }

        val skuName = config.name ?: return@find false
        if (skuName.isEmpty()) {
            return@find false
        }

        // This is a substring match, so item "week" matches "pro_week_1", and list order decides
        // ties.
        return@find skuInfo.sku.productDetails.productId.contains(configItem)
    }
}
