package com.solrilin.ai.writer.ui.history.viewholders

import androidx.core.view.isVisible
import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemHistoryV2Binding
import unnamed.HistoryItem
import unnamed.HistoryListItem

/**
 * Read-only history row. It shows the same fields as the selectable row, without the checkbox.
 */
class HistoryViewHolder(
    private val binding: ItemHistoryV2Binding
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
        }
    }
}
