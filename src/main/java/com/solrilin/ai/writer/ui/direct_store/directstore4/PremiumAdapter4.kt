/*
 * Binds each SkuInfo into an item_premium_adapter_4 row through view binding. For each bound SKU,
 * onBindView looks up that SKU's item config in the screen config and fills four text views from
 * it: title, price prefix, price with unit, and price suffix. Where the screen config or a
 * matching entry is absent, it falls back to the SKU's display name or to empty text. getSkuItems
 * exposes the list the base adapter holds.
 */
package com.solrilin.ai.writer.ui.direct_store.directstore4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.base.BaseRecycleViewHolder
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ItemPremiumAdapter4Binding
import com.solrilin.ai.writer.models.DirectAdapterItemConfig
import com.solrilin.ai.writer.models.DirectStoreScreenConfig
import com.solrilin.ai.writer.models.findItemConfigs
import com.solrilin.ai.writer.models.getFormattedPricePerWeek
import com.solrilin.ai.writer.ui.direct_store.AppBaseDirectStoreAdapter
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import unnamed.AppRemoteConfig

class PremiumAdapter4(
    private val directStoreScreenConfig: DirectStoreScreenConfig?,
    directStoreStyle: DirectStoreStyle
) :
    AppBaseDirectStoreAdapter<PremiumAdapter4.DirectStoreHolder>() {

    /**
     * Fetched once, when the adapter is constructed, from AppRemoteConfig for the given style.
     */
    private var directAdapterItemConfig: List<DirectAdapterItemConfig>? =
        AppRemoteConfig.instance.getDirectAdapterItemConfigsFor(directStoreStyle)

    override val layoutResourceId: Int
        get() = R.layout.item_premium_adapter_4

    /**
     * The passed view is inflated into but not attached, and must be a ViewGroup or the cast
     * throws.
     */
    override fun onCreateViewHolder(view: View): DirectStoreHolder {
        return DirectStoreHolder(
            ItemPremiumAdapter4Binding.inflate(
                LayoutInflater.from(view.context),
                view as ViewGroup,
                false
            )
        )
    }

    inner class DirectStoreHolder(val binding: ItemPremiumAdapter4Binding) :
        BaseRecycleViewHolder(binding.root)

    override fun onBindView(
        holder: DirectStoreHolder,
        position: Int,
        item: SkuInfo,
        price: String,
        subscriptionPeriod: String,
        displayName: String,
        description: String,
        isPromoted: Boolean,
        trialDuration: String?,
        isPurchased: Boolean,
        isSubscriptionSkuType: Boolean,
        isDisabled: Boolean,
        isTestingMode: Boolean
    ) {
        /**
         * This is looked up again for each bound SKU. It is null when there is no screen config or
         * no entry matches the item; the texts below are then empty or the SKU's own.
         */
        val directItemConfigs = directStoreScreenConfig?.findItemConfigs(item)
        holder.binding.run {
            root.run {

            }

            // A null or empty action falls back to the SKU's display name, so action "" shows
            // item.displayName.
            tvPackageTitle.text = directItemConfigs?.action?.takeIf { it.isNotEmpty() } ?: item.displayName
            tvPrefixPrice.text = directItemConfigs?.label
            // Each part defaults to "", so with no matching config the price is blank; a price "X"
            // and unit "Y" give "XY".
            tvPackagePrice.text =
                "${directItemConfigs?.getFormattedPricePerWeek(item) ?: ""}${directItemConfigs?.unit ?: ""}"
            tvSuffixPrice.text = directItemConfigs?.description
        }

    }

    /**
     * Returns the base adapter's current listItem.
     */
    fun getSkuItems(): List<SkuInfo> = listItem
}
