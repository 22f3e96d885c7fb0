/*
 * Holds the empty-history placeholder, whose layout is fixed, so binding any item changes nothing.
 */
package com.solrilin.ai.writer.ui.history.viewholders

import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemEmptyHistoryBinding
import unnamed.HistoryListItem

class EmptyHistoryViewHolder(
    binding: ItemEmptyHistoryBinding
) : BaseUIItemViewHolder<HistoryListItem>(binding.root) {

    override fun bind(item: HistoryListItem) {
    }

}
