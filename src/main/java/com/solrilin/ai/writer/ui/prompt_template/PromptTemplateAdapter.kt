/*
 * Shows prompt template strings in a RecyclerView, one text row per string, and passes the tapped
 * string to an optional callback. onCreateViewHolder inflates the row binding, and
 * onBindViewHolder fills in the text and attaches the click handler.
 */
package com.solrilin.ai.writer.ui.prompt_template

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.databinding.ItemPromptTemplateBinding

class PromptTemplateAdapter(
    private val items: List<String>,
    private var onItemClick: ((String) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull makes an out-of-range position bind nothing instead of throwing.
        items.getOrNull(position)?.let { item ->
            (holder as? PromptTemplateViewHolder)?.bind(item)
            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows rather than an earlier one.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        return PromptTemplateViewHolder(
            ItemPromptTemplateBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    inner class PromptTemplateViewHolder(private val binding: ItemPromptTemplateBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            // The row layout's root view takes the text directly.
            binding.root.text = item
        }
    }
}
