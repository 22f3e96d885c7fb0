/*
 * Binds subscription product rows for a direct store screen and styles each row from the screen's
 * per-item configuration. The host switches between showing trial or intro packages with
 * enableTrialPackage, and moves the adapter into purchased mode with setPurchased. Both methods
 * change shared flags and rebind every row through notifyDataSetChanged. onBindView reads those
 * flags to decide whether a row is visible, and uses isPromotedItem to decide whether it is
 * promoted. It then fills the title, description, label, price and unit, and each of these falls
 * back or hides when its config text is empty.
 */
package com.solrilin.ai.writer.ui.direct_store.directstore2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.base.BaseRecycleViewHolder

import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ItemPremiumAdapter2Binding
import com.solrilin.ai.writer.models.DirectAdapterItemConfig
import com.solrilin.ai.writer.models.DirectStoreScreenConfig
import com.solrilin.ai.writer.models.findItemConfigs
import com.solrilin.ai.writer.models.getFormattedPriceFromLabel
import com.solrilin.ai.writer.ui.direct_store.AppBaseDirectStoreAdapter
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle

import unnamed.AppRemoteConfig
import unnamed.SkuInfoUtils
import unnamed.getRegularLayoutParams
import unnamed.getTrialLayoutParams
import unnamed.setLayoutMargin

class PremiumAdapter2(
    private val directStoreScreenConfig: DirectStoreScreenConfig?,
    directStoreStyle: DirectStoreStyle,
) : AppBaseDirectStoreAdapter<PremiumAdapter2.DirectStoreHolder>() {

    /**
     * Item configs for this store style, read once from remote config when the adapter is built.
     */
    private var directAdapterItemConfig: List<DirectAdapterItemConfig>? = null

    init {
        directAdapterItemConfig = AppRemoteConfig.instance.getDirectAdapterItemConfigsFor(directStoreStyle)
    }

    /**
     * Set only by setPurchased and never cleared here; while it is true, onBindView leaves row
     * visibility alone and promotion follows each item's own purchased flag.
     */
    private var isPurchased = false
    /**
     * Chooses whether trial packages or intro packages are shown, and which rows count as
     * promoted.
     */
    private var isShowTrialPackagePrice = false

    inner class DirectStoreHolder(val binding: ItemPremiumAdapter2Binding) :
        BaseRecycleViewHolder(binding.root)

    override val layoutResourceId: Int
        get() = R.layout.item_premium_adapter_2

    /**
     * Exposes the base adapter's current list so the host can build subscription terms from it.
     */
    fun getSkuItems(): List<SkuInfo> {
        return listItem
    }

    /**
     * The given view is used as the inflation parent and must be a ViewGroup, or the cast throws;
     * attachToRoot is false because the RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(view: View): DirectStoreHolder {
        return DirectStoreHolder(
            ItemPremiumAdapter2Binding.inflate(
                LayoutInflater.from(view.context),
                view as ViewGroup,
                false
            )
        )
    }

    fun setPurchased() {
        isPurchased = true
        notifyDataSetChanged()
    }

    /**
     * Matches by substring of the product id, so a config entry "year" promotes a product id
     * "pro_year_1"; with no screen config or no promoted list it returns false.
     */
    private fun isFirstPromotedItem(item: SkuInfo): Boolean {
        val itemKey = item.sku.productDetails.productId
        return directStoreScreenConfig?.firstPromotedItems?.any { itemKey.contains(it) } ?: false
    }

    /**
     * The parameter shadows the field. In purchased mode a row is promoted exactly when that item
     * is purchased; otherwise trial packages are promoted while the trial toggle is on, and
     * configured first items while it is off.
     */
    private fun isPromotedItem(isPurchased: Boolean, item: SkuInfo): Boolean {
        return when {
            this.isPurchased -> isPurchased
            isShowTrialPackagePrice -> SkuInfoUtils.isTrialPackage(item)
            !isShowTrialPackagePrice -> isFirstPromotedItem(item)
            else -> false
        }
    }

    fun enableTrialPackage(isEnable: Boolean) {
        isShowTrialPackagePrice = isEnable
        notifyDataSetChanged()
    }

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
        // When this is null, every config-driven view below falls back or hides.
        val itemConfigs = directStoreScreenConfig?.findItemConfigs(item)
        with(holder.binding) {
            // Qualified to read the adapter's purchased mode, because the bare isPurchased later
            // in this method is the per-item argument.
            if (!this@PremiumAdapter2.isPurchased) {
                // Only one of the trial and the regular package is shown, depending on the trial toggle
                val dp8 = root.resources.getDimensionPixelSize(R.dimen.modifier_8)
                // A trial row shows only while the toggle is on, and then takes the trial layout
                // params with the 8dp margin; when hidden, it gets regular params with zero
                // margin.
                if (SkuInfoUtils.isTrialPackage(item)) {
                    root.isVisible = isShowTrialPackagePrice
                    if (isShowTrialPackagePrice) {
                        root.getTrialLayoutParams().setLayoutMargin(dp8)
                    } else {
                        root.getRegularLayoutParams().setLayoutMargin(0)
                    }
                }

                // Intro rows mirror the trial rule: they are visible only while the toggle is off,
                // and then use the trial layout params with the 8dp margin.
                if (SkuInfoUtils.isIntroPackage(item)) {
                    root.isVisible = !isShowTrialPackagePrice
                    if (isShowTrialPackagePrice) {
                        root.getRegularLayoutParams().setLayoutMargin(0)
                    } else {
                        root.getTrialLayoutParams().setLayoutMargin(dp8)
                    }
                }
            }

            // Promotion sets the green gradient border here, and below it sets the brighter
            // description colour and whether the label is shown.
            val isPromote = isPromotedItem(isPurchased, item)
            clPackageContainer.background = ContextCompat.getDrawable(
                root.context, when (isPromote) {
                    true -> R.drawable.bg_gradient_green_radius_16_border
                    else -> R.drawable.bg_button_secondary_radius_16
                }
            )

            // A config action text replaces the store display name only when it is non-empty.
            tvPackageTitle.text = itemConfigs?.action.takeIf { !it.isNullOrEmpty() }
                ?: item.displayName
            tvThen.isVisible = SkuInfoUtils.isTrialPackage(item)

            tvPackageDescription.apply {
                setTextColor(
                    ContextCompat.getColor(
                        context, when (isPromote) {
                            true -> R.color.color_text_opacity_80
                            else -> R.color.color_text_opacity_60
                        }
                    )
                )
                // A purchased item always shows its description slot, and the purchased string
                // takes precedence over configured text.
                val isDesVisible = itemConfigs?.description.isNullOrEmpty().not()
                        || isPurchased
                isVisible = isDesVisible
                if (isDesVisible) {
                    text = when {
                        isPurchased -> root.context.getString(R.string.purchased)
                        else -> itemConfigs?.description
                    }
                }
            }

            tvLabel.apply {
                // The label needs both configured text and a promoted row, so in trial mode only
                // trial rows can carry it.
                val isLabelVisible = itemConfigs?.label.isNullOrEmpty().not()
                        && isPromote
                isVisible = isLabelVisible
                if (isLabelVisible) {
                    text = itemConfigs?.getFormattedPriceFromLabel(item)
                }
            }

            // The price always comes from the SKU itself and is unaffected by the item config.
            tvPrice.text = SkuInfoUtils.getFormattedPrice(item)

            tvUnit.apply {
                // The unit is optional and stays hidden when the config has none.
                val isUnitVisible = itemConfigs?.unit.isNullOrEmpty().not()
                isVisible = isUnitVisible
                if (isUnitVisible) {
                    text = itemConfigs?.unit
                }
            }
        }
    }
}
