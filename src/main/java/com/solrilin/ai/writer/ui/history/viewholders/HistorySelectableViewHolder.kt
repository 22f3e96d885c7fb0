package com.solrilin.ai.writer.ui.history.viewholders

import androidx.core.view.isVisible
import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemHistorySelectableBinding
import unnamed.HistoryItem
import unnamed.HistoryListItem

/**
 * The listener receives the item id and its new checked state. When it is null, changes are not
 * reported.
 */
class HistorySelectableViewHolder(
    private val binding: ItemHistorySelectableBinding,
    private val onCheckChangeListener: ((Long, Boolean) -> Unit)? = null
) : BaseUIItemViewHolder<HistoryListItem>(binding.root) {
    /**
     * The adapter gives this holder only HistoryItem rows; any other row binds nothing.
     */
    override fun bind(item: HistoryListItem) {
        if (item !is HistoryItem) return
        binding.run {
            tvTime.setText(item.time)
            // No time is kept for an entry yet; an empty one takes no room.
            tvTime.isVisible = item.time.isNotEmpty()
            tvType.setText(item.type)
            tvQuestion.setText(item.question)
            tvAnswer.setText(item.answer)
            // The previous bind's listener is removed first, so setting the state does not report
            // a change for the row this holder showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = item.isSelected
            // This replaces the previous bind's listener, so callbacks carry this item's id.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                onCheckChangeListener?.invoke(item.id, isChecked)
            }
        }
    }
}
