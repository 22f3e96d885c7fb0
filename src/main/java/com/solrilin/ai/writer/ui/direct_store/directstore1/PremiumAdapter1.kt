/*
 * Binds each subscription SkuInfo row of the premium store list, pulling per-item text from the
 * DSItemConfigs that the screen config finds for that SKU. A row counts as first promoted when its
 * product id contains any configured substring. Such a row gets a gradient background, a larger
 * and brighter description, and is the only kind that can show a label. Title, description, label,
 * price and unit each fall back to the SKU name, hidden views or empty text when the config or a
 * field is missing. The activity reads skuItems from here to build its subscription terms.
 */
package com.solrilin.ai.writer.ui.direct_store.directstore1

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.base.BaseRecycleViewHolder
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ItemPremiumAdapter1Binding
import com.solrilin.ai.writer.models.DSItemConfigs
import com.solrilin.ai.writer.models.DirectAdapterItemConfig
import com.solrilin.ai.writer.models.DirectStoreScreenConfig
import com.solrilin.ai.writer.models.findItemConfigs
import com.solrilin.ai.writer.models.getFormattedPriceFromLabel
import com.solrilin.ai.writer.models.getFormattedPricePerWeek
import com.solrilin.ai.writer.ui.direct_store.AppBaseDirectStoreAdapter
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import unnamed.AppRemoteConfig
import unnamed.SkuInfoUtils

class PremiumAdapter1(
    private val directStoreScreenConfig: DirectStoreScreenConfig?,
    directStoreStyle: DirectStoreStyle,
) : AppBaseDirectStoreAdapter<PremiumAdapter1.DirectStoreHolder>() {

    companion object {
        /**
         * A selectedPosition of -1 means no row is selected.
         */
        const val UNSELECTED_POSITION = -1
    }

    private var selectedPosition = UNSELECTED_POSITION
    private var directAdapterItemConfig: List<DirectAdapterItemConfig>? =
        AppRemoteConfig.instance.getDirectAdapterItemConfigsFor(directStoreStyle)

    /**
     * This is false when the screen config or its list is null. Matching uses substring
     * containment, so an id "pro_weekly" matches the entry "weekly".
     */
    private fun isFirstPromotedItem(skuInfo: SkuInfo) =
        skuInfo.sku.productDetails.productId.run {
            directStoreScreenConfig?.firstPromotedItems?.any {
                this.contains(it)
            }
        } ?: false

    /**
     * This exposes the base adapter's listItem so the activity can build its terms text from the
     * same SKUs.
     */
    val skuItems: List<SkuInfo> get() = listItem

    override val layoutResourceId: Int
        get() = R.layout.item_premium_adapter_1

    @SuppressLint("NotifyDataSetChanged")
    fun setSelected(position: Int) {
        // The position is stored and then every row is rebound.
        selectedPosition = position
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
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
        isTestingMode: Boolean,
    ) {

        // itemConfig is null when there is no screen config, and every field below then takes its
        // fallback.
        var itemConfig: DSItemConfigs? = directStoreScreenConfig?.let {
            it.findItemConfigs(item)
        }

        holder.binding.apply {
            var isFirstPromotedItem = isFirstPromotedItem(item)
            clPackageContainer.background = ContextCompat.getDrawable(
                root.context,
                when (isFirstPromotedItem) {
                    false -> R.drawable.bg_button_secondary_radius_16
                    true -> R.drawable.bg_gradient_green_radius_16_border
                }
            )
            // The config action is used as the title unless it is null or empty, in which case the
            // SKU display name is used.
            tvPackageTitle.text = itemConfig?.action.takeIf { !it.isNullOrEmpty() }
                ?: item.displayName
            tvPackageDescription.apply {
                textSize = when (isFirstPromotedItem) {
                    true -> 13f
                    false -> 10f
                }
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        when (isFirstPromotedItem) {
                            true -> R.color.color_text_opacity_80
                            false -> R.color.color_text_opacity_60
                        }
                    )
                )
            }

            // The description is hidden only when the config has none and the item is not
            // purchased. A purchased item always shows the purchased string instead of the config
            // text.
            var squircleEmptyDescription =
                itemConfig?.description.isNullOrEmpty() && isPurchased.not()
            tvPackageDescription.isGone = squircleEmptyDescription
            if (squircleEmptyDescription.not()) {
                tvPackageDescription.text = if (isPurchased) {
                    root.context.getString(R.string.purchased)
                } else {
                    itemConfig?.description
                }
            }
            // The label shows only on first promoted rows whose config has a non-empty label, and
            // its text is formatted from the label using the item's price.
            tvLabel.isGone = itemConfig?.label.isNullOrEmpty() || !isFirstPromotedItem
            if (!tvLabel.isGone) {
                tvLabel.text = itemConfig?.run {
                    getFormattedPriceFromLabel(item)
                }
            }

            // With no config the price text becomes null, which leaves the view empty.
            tvPrice.text = itemConfig?.run { getFormattedPricePerWeek(item) }

            tvThen.isVisible = SkuInfoUtils.isSubSkuType1Exist(skuInfo = item)

            // The unit view is hidden when the config has no unit or there is no config.
            tvUnit.isGone = itemConfig?.unit.isNullOrEmpty()
            if (!tvUnit.isGone) {
                tvUnit.text = itemConfig?.unit
            }
        }
    }

    override fun onCreateViewHolder(view: View): DirectStoreHolder {
        // The view is inflated against the parent without attaching, because the RecyclerView
        // attaches the holder's root itself.
        val binding =
            ItemPremiumAdapter1Binding.inflate(
                LayoutInflater.from(view.context),
                view as ViewGroup,
                false,
            )
        return DirectStoreHolder(binding)
    }

    inner class DirectStoreHolder(val binding: ItemPremiumAdapter1Binding) :
        BaseRecycleViewHolder(binding.root)
}
