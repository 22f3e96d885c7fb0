/*
 * Shows a row of category items as a horizontal list nested inside one row of an outer list. Each
 * holder creates one inner adapter, which passes item clicks on to the given listener. Each bind
 * hands the row's items to that adapter and scrolls so the selected one is in view. The inner list
 * takes its view holders from the pool passed in, which other holders may also be given.
 */
package com.solrilin.ai.writer.ui.history.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemCategoryHistoryContainerBinding
import com.solrilin.ai.writer.ui.history.adapters.CategoryHistoryAdapter
import unnamed.CategoryHistoryContainerItem
import unnamed.CategoryHistoryItem

class CategoryHistoryContainerViewHolder(
    private val binding: ItemCategoryHistoryContainerBinding,
    private val viewPool: RecyclerView.RecycledViewPool,
    private val onItemClickListener: ((CategoryHistoryItem) -> Unit)? = null
) : BaseUIItemViewHolder<CategoryHistoryContainerItem>(binding.root) {
    /**
     * Lazy, but first read in init when it is set on the list, so each holder creates its own
     * adapter at construction.
     */
    private val adapter: CategoryHistoryAdapter by lazy {
        CategoryHistoryAdapter(onItemClickListener)
    }

    init {
        binding.rcvCategoryHistoryContainer.run {
            layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
            adapter = this@CategoryHistoryContainerViewHolder.adapter
            // The pool comes from outside, so inner views can be reused across outer rows rather
            // than each inner list keeping its own.
            setRecycledViewPool(viewPool)
        }
    }

    override fun bind(item: CategoryHistoryContainerItem) {
        // Example: items [a, b (selected), c] scroll to position 1; with none selected
        // indexOfFirst gives -1, which falls back to 0.
        adapter.submitItems(item.items)
        // Scroll to the selected category, or to the first one if none is selected
        binding.rcvCategoryHistoryContainer.scrollToPosition(
            item.items.indexOfFirst { it.isSelected }.takeIf { it != -1 } ?: 0
        )
    }
}
