/*
 * Shows a list of FeatureItem entries as tappable options, each drawn with a green or primary
 * rounded background and a title typeface chosen by its isSelected flag. The adapter keeps its own
 * mutable list, which submitItems replaces wholesale before redrawing every row. Each bind
 * attaches a click listener that forwards the bound item to onItemClick only while isClickable is
 * true. That flag is read when the tap happens, so setIsClickable affects rows already on screen
 * without a rebind.
 */
package com.solrilin.ai.writer.ui.homefeature.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ItemFeatureOptionBinding
import com.solrilin.ai.writer.ext.toTypefaceSpannable
import unnamed.FeatureItem
import unnamed.FeatureLabelFormatter

class FeatureHorizontalOptionAdapter(
    private val items: MutableList<FeatureItem> = mutableListOf(),
    private var onItemClick: ((FeatureItem) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var isClickable = true

    inner class FeatureHorizontalOptionViewHolder(private val binding: ItemFeatureOptionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FeatureItem) {
            binding.root.apply {
                background = ContextCompat.getDrawable(
                    context, if (item.isSelected)
                        R.drawable.bg_button_green_corner_16
                    else
                        R.drawable.bg_button_primary_radius_16
                )
            }
            binding.ivFeatureIcon.setImageResource(item.iconRes)
            binding.tvFeatureTitle.text = item.title.toTypefaceSpannable(
                FeatureLabelFormatter.getTypeface(binding.root.context, item.isSelected)
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position outside the list leaves the row unbound and keeps whatever listener it had
        // before.
        val currentItem = items.getOrNull(position) ?: return
        (holder as? FeatureHorizontalOptionViewHolder)?.bind(currentItem)

        // The listener captures currentItem and is replaced on every bind, so a recycled view
        // always reports the item it currently shows.
        holder.itemView.setOnClickListener {
            if (isClickable) {
                onItemClick?.invoke(currentItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FeatureHorizontalOptionViewHolder(
            ItemFeatureOptionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    fun setIsClickable(isClickable: Boolean) {
        this.isClickable = isClickable
    }

    fun submitItems(items: List<FeatureItem>?) {
        // A null argument leaves the current rows untouched, while an empty list clears them all.
        items?.run {
            // Inside run, `this` is the argument list and the bare name `items` means the
            // parameter, so the adapter's own list needs the qualified reference.
            this@FeatureHorizontalOptionAdapter.items.clear()
            this@FeatureHorizontalOptionAdapter.items.addAll(items)
            notifyDataSetChanged()
        }
    }
}
