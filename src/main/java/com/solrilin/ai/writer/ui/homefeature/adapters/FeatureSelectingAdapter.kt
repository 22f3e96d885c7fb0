/*
 * Shows feature cards where the selected card sits at the top, uses the primary button color and
 * shows a drop-down icon, while the others use the secondary color and hide it. The public items
 * list is reordered and re-flagged in place by notifySelectedItemChange, which then redraws every
 * row. The click callback is copied from onFeatureItemClickListener into each holder when the
 * holder is created. Assign it before the RecyclerView creates its holders, because a later
 * assignment never reaches holders that already exist.
 */
package com.solrilin.ai.writer.ui.homefeature.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.LayoutFeatureItemViewBinding
import com.solrilin.ai.writer.models.Endpoint
import unnamed.BackgroundDrawableFactory
import unnamed.FeatureItem

class FeatureSelectingAdapter(val items: MutableList<FeatureItem>) :
    RecyclerView.Adapter<BaseUIItemViewHolder<FeatureItem>>() {

    var onFeatureItemClickListener: ((FeatureItem) -> Unit)? = null

    override fun getItemCount(): Int {
        return items.size
    }

    // Moves the item of the given endpoint to the top and marks only it as selected.
    fun notifySelectedItemChange(endpoint: Endpoint?) {
        if (endpoint == null) return

        // Only the first item whose endpoint equals the argument is moved, and an unknown endpoint
        // leaves the list and the selection unchanged.
        val index = items.indexOfFirst { it.endpoint == endpoint }
        if (index == -1) return

        // For example, with [A, B, C] and an endpoint matching C at index 2, the list becomes [C,
        // A, B], with C selected and A and B cleared.
        val selectedItem = items.removeAt(index)
        items.add(0, selectedItem)
        // Every flag is rewritten, so any earlier selection is cleared even if it was already
        // first.
        items.forEachIndexed { indexItem, currentItem ->
            currentItem.isSelected = indexItem == 0
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: BaseUIItemViewHolder<FeatureItem>, position: Int) {
        // A position outside the list leaves the holder showing its previous content.
        val currentItem = items.getOrNull(position) ?: return
        holder.bind(currentItem)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseUIItemViewHolder<FeatureItem> {
        return FeatureSelectingViewHolder(
            LayoutFeatureItemViewBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            onFeatureInvoke = onFeatureItemClickListener
        )
    }

    inner class FeatureSelectingViewHolder(
        private val binding: LayoutFeatureItemViewBinding,
        private var onFeatureInvoke: ((FeatureItem) -> Unit)? = null
    ) :
        BaseUIItemViewHolder<FeatureItem>(binding.root) {

        override fun bind(item: FeatureItem) {
            binding.root.apply {
                background = BackgroundDrawableFactory.createBackground(
                    ContextCompat.getColor(
                        context,

                        if (item.isSelected) {
                            R.color.color_button_primary
                        } else {
                            R.color.color_button_secondary
                        }
                    )
                )
                // The listener is replaced on every bind, so a recycled card invokes the callback
                // with the item it currently displays.
                setOnClickListener {
                    onFeatureInvoke?.invoke(item)
                }
            }
            binding.ivFeatureIcon.setImageResource(item.iconRes)
            binding.tvFeatureTitle.text = item.title
            binding.tvFeatureDescription.text = item.description
            binding.icDropDown.apply {
                // The rotation is the same for every item, and only the visibility depends on
                // selection.
                rotation = 180f
                visibility = if (item.isSelected) View.VISIBLE else View.GONE
            }
        }
    }


}
