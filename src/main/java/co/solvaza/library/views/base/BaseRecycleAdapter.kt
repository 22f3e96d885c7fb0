/*
 * Adapter base that keeps the current item list, inflates layoutResourceId for each row and
 * delegates view creation and binding to subclasses. On each bind it sets a row click listener,
 * unless handleOnItemClick is off. The listener checks the disabled flag at click time.
 * setDisabled and updateList both redraw every row.
 */
package co.solvaza.library.views.base

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * List adapter that inflates layoutResourceId for each row, binds its item and reports clicks
 * unless the list is disabled.
 */
abstract class BaseRecycleAdapter<T, VH : BaseRecycleViewHolder>(list: List<T>) :
    RecyclerView.Adapter<VH>() {
    abstract val layoutResourceId: Int

    var listItem: List<T> = list
        private set

    private var disabled = false
    val isDisabled: Boolean
        get() = disabled

    private var itemClick: ((Int, T) -> Unit)? = null
    val onItemClick: ((Int, T) -> Unit)?
        get() = itemClick

    // Adapters that report clicks themselves turn this off.
    var handleOnItemClick = true

    abstract fun onCreateViewHolder(view: View): VH

    abstract fun onBindView(holder: VH, position: Int, item: T)

    @SuppressLint("NotifyDataSetChanged")
    fun setDisabled(value: Boolean) {
        disabled = value
        // Every row is rebound, but the disabled check runs inside the click listener, so the flag
        // takes effect even for rows already bound.
        notifyDataSetChanged()
    }

    fun setOnItemClick(click: (Int, T) -> Unit) {
        itemClick = click
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(list: List<T>) {
        // Replaces the list wholesale and rebinds every row, with no diffing or item animations.
        listItem = list
        notifyDataSetChanged()
    }

    fun setRecycleView(recyclerView: RecyclerView) {
        // An existing layout manager is kept. A vertical LinearLayoutManager is set only when none
        // is present.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        onCreateViewHolder(LayoutInflater.from(parent.context).inflate(layoutResourceId, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = listItem[position]
        onBindView(holder, position, item)
        // The listener is set again on every bind, so a recycled row reports its new item rather
        // than an old one.
        if (handleOnItemClick) holder.itemView.setOnClickListener {
            // The position is read when the click happens, and is -1 (NO_POSITION) if the row was
            // removed by then. The item is the one captured at bind time.
            if (!disabled) itemClick?.invoke(holder.bindingAdapterPosition, item)
        }
    }

    override fun getItemCount() = listItem.size
}
