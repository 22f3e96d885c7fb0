/*
 * Shows a list of SkuInfo items, one row each, in a layout chosen by the caller.
 * onCreateViewHolder wraps each row in PurchaseViewHolder, which looks up its child views once.
 * onBindView then fills those views and greys the row when the SKU has an acknowledged purchase or
 * the adapter is disabled. It forwards ripple-completion taps to onItemClick with the row's
 * position and item.
 */
package co.solvaza.library.views.store

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import co.solvaza.library.common.R
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.getColorCompat
import co.solvaza.library.extension.setDisabledInvisible
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.base.BaseRecycleAdapter
import co.solvaza.library.views.base.BaseRecycleViewHolder
import com.andexert.library.RippleView

class PurchaseAdapter(
    list: List<SkuInfo>,
    private val layoutId: Int
) :
    BaseRecycleAdapter<SkuInfo, PurchaseAdapter.PurchaseViewHolder>(
        list
    ) {
    /**
     * The row layout comes from the constructor's layoutId rather than a fixed resource.
     */
    override val layoutResourceId: Int
        get() = layoutId

    init {
        // Item clicks are delivered by the ripple listener set in onBindView rather than by the
        // base adapter's own click handling.
        handleOnItemClick = false
    }

    override fun onBindView(holder: PurchaseViewHolder, position: Int, item: SkuInfo) {
        val context = holder.itemView.context
        holder.icon?.setBackgroundResource(item.icon)
        holder.skuTextView?.text = item.displayName
        holder.descriptionTextView?.text = item.moreDescription
        // Only the last row passes true: with 3 items, position 2 gives 3 == 2 + 1.
        holder.endSkuView?.setDisabledInvisible(listItem.size == position + 1)

        holder.itemView.context.resources
        // Greyed out when any purchase is acknowledged or the adapter is disabled; a null or empty
        // purchase list counts as none.
        if (!item.sku.purchases?.filter { it.isAcknowledged }.isNullOrEmpty() || isDisabled) {
            holder.skuTextView?.setTextColor(context.getColorCompat(R.color.gray_dark))
            holder.descriptionTextView?.setTextColor(context.getColorCompat(R.color.gray_dark))
            holder.priceTextView?.setTextColor(context.getColorCompat(R.color.gray_dark))
            holder.priceTextView?.setBackgroundResource(R.color.transparent)
            holder.rippleView.setOnRippleCompleteListener(null)
        } else {
            // Selectable rows use white text and a red price drawn on the price background.
            holder.skuTextView?.setTextColor(context.getColorCompat(R.color.main_color_white))
            holder.descriptionTextView?.setTextColor(
                context.getColorCompat(
                    R.color.main_color_white
                )
            )
            holder.priceTextView?.setTextColor(context.getColorCompat(R.color.red))
            holder.priceTextView?.setBackgroundResource(R.drawable.price_background)
        }

        // Set after the branch on every bind, so a recycled holder carries a listener for its
        // current position and item; nothing happens when onItemClick is null.
        holder.rippleView.setOnRippleCompleteListener {
            onItemClick?.invoke(position, item)
        }
        // A null or empty purchase list shows the formatted price; otherwise the in-app state's
        // name is shown, or empty text when that state is null.
        if (item.sku.purchases.isNullOrEmpty()) {
            holder.priceTextView?.text = item.formattedPrice
        } else {
            holder.priceTextView?.text = item.sku.inAppState?.name ?: ""
        }
    }

    override fun onCreateViewHolder(view: View): PurchaseViewHolder {
        return PurchaseViewHolder(view)
    }

    class PurchaseViewHolder(view: View) : BaseRecycleViewHolder(view) {
        /**
         * The row's root view is taken as the RippleView, so layouts given to this adapter need
         * one at their root.
         */
        val rippleView: RippleView = view.castTo<RippleView>()

        /**
         * Nullable because findViewById returns null when a layout lacks the id; onBindView skips
         * such views through safe calls.
         */
        val icon: AppCompatImageView? = view.findViewById(R.id.skuIcon)
        val skuTextView: AppCompatTextView? = view.findViewById(R.id.skuTextView)
        val priceTextView: AppCompatTextView? = view.findViewById(R.id.priceTextView)
        val descriptionTextView: AppCompatTextView? = view.findViewById(R.id.descriptionTextView)
        val endSkuView: View? = view.findViewById(R.id.endSkuView)
    }
}
