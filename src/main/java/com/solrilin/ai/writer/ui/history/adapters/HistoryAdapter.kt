/*
 * Paged history list that picks one of three row layouts per item: a plain row, a row with a
 * checkbox, or an empty-result row for anything that is not a HistoryItem. Selection mode and
 * checked state live as mutable flags on the HistoryItem objects in the current paging snapshot.
 * The change methods flip those flags and then notify the adapter to rebind, rather than
 * submitting new paging data. After a single checkbox change, isAllSelectedListener is told
 * whether every loaded history item is now checked.
 */
package com.solrilin.ai.writer.ui.history.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.solrilin.ai.writer.bases.BaseUIItemViewHolder
import com.solrilin.ai.writer.databinding.ItemEmptyHistoryBinding
import com.solrilin.ai.writer.databinding.ItemHistorySelectableBinding
import com.solrilin.ai.writer.databinding.ItemHistoryV2Binding
import com.solrilin.ai.writer.ui.history.viewholders.EmptyHistoryViewHolder
import com.solrilin.ai.writer.ui.history.viewholders.HistorySelectableViewHolder
import com.solrilin.ai.writer.ui.history.viewholders.HistoryViewHolder
import unnamed.EmptyHistoryItem
import unnamed.HistoryItem
import unnamed.HistoryListItem

class HistoryAdapter : PagingDataAdapter<HistoryListItem, BaseUIItemViewHolder<HistoryListItem>>(DIFF_CALLBACK) {

    companion object {
        const val ITEM_TYPE_NORMAL_ITEM = 0
        const val ITEM_TYPE_SELECTABLE_ITEM = 1
        const val ITEM_TYPE_RESULT_EMPTY = 2

        /**
         * Only two HistoryItems with the same id count as the same row. Any other pair, including
         * two empty-result items, counts as different, so those rows are replaced rather than
         * matched.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<HistoryListItem>() {
            override fun areItemsTheSame(oldItem: HistoryListItem, newItem: HistoryListItem): Boolean {
                return oldItem is HistoryItem && newItem is HistoryItem && oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: HistoryListItem, newItem: HistoryListItem): Boolean {
                // Contents are compared by equality, and only between HistoryItems.
                return oldItem is HistoryItem && newItem is HistoryItem && oldItem == newItem
            }

        }
    }

    var onItemClickListener: ((HistoryItem) -> Unit)? = null
    var onCheckChangeListener: ((Long, Boolean) -> Unit)? = null
    var isAllSelectedListener: ((Boolean) -> Unit)? = null

    val items : MutableList<HistoryListItem> = mutableListOf()
    /**
     * A null placeholder falls to the else branch and gets the empty-result type.
     */
    override fun getItemViewType(position: Int): Int {
        return when(val item = getItem(position)) {
            is HistoryItem -> if (item.isSelectable) ITEM_TYPE_SELECTABLE_ITEM else ITEM_TYPE_NORMAL_ITEM
            else -> ITEM_TYPE_RESULT_EMPTY
        }
    }

    private fun onSelectedAll() {
        val items = snapshot().items
            .filterIsInstance<HistoryItem>()
        // all returns true on an empty list, so with no loaded history items the listener receives
        // true.
        val isAllSelected = items.all { it.isSelected }
        isAllSelectedListener?.invoke(isAllSelected)
    }

    /**
     * Flipping isSelectable changes getItemViewType for each row, so the full notify rebinds every
     * row with the other layout.
     */
    fun changeSelectableStateItems(isSelectable: Boolean) {
        val items = snapshot().items
            .filterIsInstance<HistoryItem>()
        items.forEach {
            it.isSelectable = isSelectable
        }
        notifyDataSetChanged()
    }

    fun changeSelectedStateItem(itemId: Long, isChecked: Boolean){
        val items = snapshot().items
            .filterIsInstance<HistoryItem>()
        val itemIndex = items.indexOfFirst { itemId == it.id }
        // An unknown id returns before the all-selected check, so the listener is not called.
        if (itemIndex == -1) return
        val item = snapshot().items.getOrNull(itemIndex)
        if (item != null && item is HistoryItem) {
            item.isSelected = isChecked
            notifyItemChanged(itemIndex)
        }
        // Runs after the flag change, so the listener sees the new state.
        onSelectedAll()
    }

    /**
     * Unlike the single-item change, this does not call isAllSelectedListener.
     */
    fun changeSelectedStateItems(isSelectAll: Boolean) {
        val items = snapshot().items
            .filterIsInstance<HistoryItem>()
        items.forEach {
            it.isSelected = isSelectAll
        }
        notifyDataSetChanged()
    }

    /**
     * Only items already loaded into the paging snapshot are considered; pages not yet loaded are
     * not returned.
     */
    fun getSelectedItems(): List<HistoryItem> {
        val items = snapshot().items
            .filterIsInstance<HistoryItem>()
        return items.filter { it.isSelected }
    }

    fun isContainEmptyHistoryItem(): Boolean {
        return snapshot().items.any { it is EmptyHistoryItem }
    }

    override fun onBindViewHolder(
            holder: BaseUIItemViewHolder<HistoryListItem>,
            position: Int
    ) {
        // Placeholder positions return null and are left unbound.
        val item = getItem(position) ?: return
        holder.bind(item)
        // Taps on the empty-result row do nothing.
        holder.itemView.setOnClickListener {
            when (item) {
                is HistoryItem -> onItemClickListener?.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): BaseUIItemViewHolder<HistoryListItem> {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than the two history item types, including ITEM_TYPE_RESULT_EMPTY,
        // gets the empty-result layout.
        return when (viewType) {
            ITEM_TYPE_NORMAL_ITEM -> {
                val itemBinding = ItemHistoryV2Binding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                HistoryViewHolder(itemBinding)
            }
            ITEM_TYPE_SELECTABLE_ITEM -> {
                val itemBinding = ItemHistorySelectableBinding.inflate(inflater, parent, false)
                // The checkbox listener is passed in when the holder is created, so setting
                // onCheckChangeListener later does not reach holders that already exist.
                HistorySelectableViewHolder(
                    binding = itemBinding,
                    onCheckChangeListener = onCheckChangeListener
                )
            }
            else -> {
                val itemBinding = ItemEmptyHistoryBinding.inflate(inflater, parent, false)
                EmptyHistoryViewHolder(itemBinding)
            }
        }
    }
}
