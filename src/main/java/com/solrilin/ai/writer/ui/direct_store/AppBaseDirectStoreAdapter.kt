/*
 * Base adapter for direct-store product lists that reorders the list after a purchase. The bought
 * item is moved or added to the front, the list is cut to an optional size, and the result goes to
 * updateList.
 */
package com.solrilin.ai.writer.ui.direct_store

import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.base.BaseDirectStoreAdapter
import co.solvaza.library.views.base.BaseRecycleViewHolder
import kotlin.math.abs
import unnamed.Logger2
import unnamed.StoreConfig

abstract class AppBaseDirectStoreAdapter<R: BaseRecycleViewHolder>(
    items: MutableList<SkuInfo> = mutableListOf()
) : BaseDirectStoreAdapter<R>(items, StoreConfig.CURRENT_DIRECT_STORE_CONFIG) {

    // Puts the bought item first, keeps the order of the others
    class BoughtSkuComparator(private val skuInfo: SkuInfo) : Comparator<SkuInfo> {
        /**
         * Items match on their product id; a match gives false, and false sorts before true.
         */
        override fun compare(p0: SkuInfo, p1: SkuInfo): Int {
            return compareValues(skuInfo.sku.productDetails.productId != p0.sku.productDetails.productId,
                skuInfo.sku.productDetails.productId != p1.sku.productDetails.productId)
        }
    }

    fun notifyBoughtPackageItem(skuInfo: SkuInfo, fixedItemCount: Int?) {
        Logger2.log("notifyBoughtPackageItem buy ${skuInfo.sku.productDetails.productId}")
        for (item in listItem) {
            Logger2.log("notifyBoughtPackageItem oth ${item.sku.productDetails.productId}")
        }

        // sortedWith is a stable sort, so only the bought item moves and the rest keep their
        // order.
        val sorted = listItem.sortedWith(BoughtSkuComparator(skuInfo))
        val has = sorted.firstOrNull { skuInfo.sku.productDetails.productId == it.sku.productDetails.productId } != null
        // A bought item that is missing from the list is prepended; for example, list [A, C] with
        // bought B gives [B, A, C].
        val new = if (!has) {
            val new = arrayListOf(skuInfo)
            new.addAll(sorted)
            new
        } else sorted

        Logger2.log("notifyBoughtPackageItem has $has")
        for (item in new) {
            Logger2.log("notifyBoughtPackageItem new ${item.sku.productDetails.productId}")
        }

        // Null means no limit. A negative count uses its absolute value, so -2 keeps two items,
        // and 0 leaves an empty list.
        val fixedItemCountSafe = fixedItemCount?.let { abs(fixedItemCount) } ?: Int.MAX_VALUE

        // For example, [B, A, C] with a count of 2 becomes the subList view [B, A]; lists no
        // longer than the count pass through whole.
        val fixeditem = if (new.size > fixedItemCountSafe) {
            new.subList(0, fixedItemCountSafe)
        } else new

        updateList(fixeditem)
    }
}
