package com.solrilin.ai.writer.ui.history.viewholders

import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemHistorySelectableBinding
import unnamed.HistoryItem

/**
 * The listener receives the item id and its new checked state. When it is null, changes are not
 * reported.
 */
class HistorySelectableViewHolder(
    private val binding: ItemHistorySelectableBinding,
    private val onCheckChangeListener: ((Long, Boolean) -> Unit)? = null
) : BaseUIItemViewHolder<HistoryItem>(binding.root) {
    override fun bind(item: HistoryItem) {
        binding.run {
            tvTime.setText(item.time)
            tvType.setText(item.type)
            tvQuestion.setText(item.question)
            tvAnswer.setText(item.answer)
            checkBox.isChecked = item.isChecked
            // This replaces the previous bind's listener, so callbacks carry this item's id.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                onCheckChangeListener?.invoke(item.id, isChecked)
            }
        }
    }
}
