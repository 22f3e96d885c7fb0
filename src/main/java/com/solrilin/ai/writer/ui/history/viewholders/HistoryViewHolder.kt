package com.solrilin.ai.writer.ui.history.viewholders

import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemHistoryV2Binding
import unnamed.HistoryItem

/**
 * Read-only history row. It shows the same fields as the selectable row, without the checkbox.
 */
class HistoryViewHolder(
    private val binding: ItemHistoryV2Binding
) : BaseUIItemViewHolder<HistoryItem>(binding.root) {
    override fun bind(item: HistoryItem) {
        binding.run {
            tvTime.setText(item.time)
            tvType.setText(item.type)
            tvQuestion.setText(item.question)
            tvAnswer.setText(item.answer)
        }
    }
}
