/*
 * Holds at most one CategoryHistoryContainerItem as the only row of an outer RecyclerView. That
 * row is bound through CategoryHistoryContainerViewHolder. Every holder this adapter creates gets
 * the same RecycledViewPool, so nested row views can be reused. The click listener is handed to
 * each holder when it is created, so it must be set before the first holder exists; later changes
 * do not reach existing holders.
 */
package com.solrilin.ai.writer.ui.history.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.databinding.ItemCategoryHistoryContainerBinding
import com.solrilin.ai.writer.ui.history.viewholders.CategoryHistoryContainerViewHolder
import unnamed.CategoryHistoryContainerItem
import unnamed.CategoryHistoryItem

class CategoryHistoryContainerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var onItemClickListener: ((CategoryHistoryItem) -> Unit)? = null

    private val items = mutableListOf<CategoryHistoryContainerItem>()
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount() = items.size

    /**
     * Checks only the first container and returns its first item flagged isSelected. It returns
     * null when no container has been submitted or no item is selected.
     */
    fun getItemSelected() = items.firstOrNull()?.items?.firstOrNull { it.isSelected }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getOrNull(position) ?: return
        (holder as? CategoryHistoryContainerViewHolder)?.bind(item)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemBinding = ItemCategoryHistoryContainerBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CategoryHistoryContainerViewHolder(
            binding = itemBinding,
            viewPool = viewPool,
            onItemClickListener = onItemClickListener
        )
    }

    /**
     * Null keeps the current row. Otherwise the list is cleared before adding, so it never holds
     * more than one container.
     */
    fun submitItem(item: CategoryHistoryContainerItem?) {
        if (item == null) {
            return
        }
        this.items.clear()
        this.items.add(item)
        notifyDataSetChanged()
    }

}
