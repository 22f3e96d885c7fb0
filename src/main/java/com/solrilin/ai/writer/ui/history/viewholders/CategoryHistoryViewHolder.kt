/*
 * Draws one category item, picking its text color and a rounded background by whether the item is
 * selected. The colors and corner radius are read from resources once, when the holder is created,
 * and reused on every bind. Only the selected flag changes how an item looks; the title is set the
 * same way in both cases.
 */
package com.solrilin.ai.writer.ui.history.viewholders

import android.content.Context
import androidx.core.content.ContextCompat
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemHistoryCategoryBinding
import unnamed.BackgroundDrawableFactory
import unnamed.CategoryHistoryItem

class CategoryHistoryViewHolder(
    private val binding: ItemHistoryCategoryBinding
) : BaseUIItemViewHolder<CategoryHistoryItem>(binding.root) {
    private val context: Context = binding.root.context
    private val selectedTextColor = ContextCompat.getColor(context, R.color.color_text)
    private val unSelectedTextColor = ContextCompat.getColor(context, R.color.color_text_opacity_80)
    private val unSelectedBackgroundColor = ContextCompat.getColor(context, R.color.color_button_primary)
    private val selectedBackgroundColor = ContextCompat.getColor(context, R.color.color_button_green)
    /**
     * The space_16 dimension in pixels, as a float for the background factory.
     */
    private val radius = context.resources.getDimensionPixelSize(R.dimen.space_16).toFloat()

    override fun bind(item: CategoryHistoryItem) {
        binding.run {
            tvTitle.setText(item.title)
            // Both branches set the text color and the background, because a recycled holder
            // otherwise keeps the look of the last item it showed.
            if (item.isSelected) {
                tvTitle.setTextColor(selectedTextColor)
                root.background = BackgroundDrawableFactory.create(
                    color = selectedBackgroundColor,
                    radius = radius
                )
            } else {
                tvTitle.setTextColor(unSelectedTextColor)
                root.background = BackgroundDrawableFactory.create(
                    color = unSelectedBackgroundColor,
                    radius = radius
                )
            }
        }
    }
}
