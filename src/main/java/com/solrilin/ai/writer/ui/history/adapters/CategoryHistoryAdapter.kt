/*
 * Shows category history entries in a RecyclerView, inflating each row from the category layout
 * and binding it through CategoryHistoryViewHolder. Callers replace the whole list with
 * submitItems. A tap on any row sends that row's item to onItemClickListener, which is read at
 * click time, so it can be set after the adapter is created.
 */
package com.solrilin.ai.writer.ui.history.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.databinding.ItemHistoryCategoryBinding
import com.solrilin.ai.writer.ui.history.viewholders.CategoryHistoryViewHolder
import unnamed.CategoryHistoryItem

class CategoryHistoryAdapter(
    var onItemClickListener: ((CategoryHistoryItem) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<CategoryHistoryItem>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions past the end of the list bind nothing and get no click handler.
        val item = items.getOrNull(position) ?: return
        (holder as? CategoryHistoryViewHolder)?.bind(item)
        holder.itemView.setOnClickListener {
            onItemClickListener?.invoke(item)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemBinding = ItemHistoryCategoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CategoryHistoryViewHolder(itemBinding)
    }

    /**
     * A null list is ignored and keeps the current rows. Any other list, even an empty one,
     * replaces every row and redraws the whole list.
     */
    fun submitItems(items: List<CategoryHistoryItem>?) {
        if (items == null) {
            return
        }
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

}
