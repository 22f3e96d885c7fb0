package com.solrilin.ai.writer.ui.modification_option

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.databinding.ItemModificationOptionTitleBinding
import unnamed.TitleItem

/**
 * Always shows exactly one row holding the given title.
 */
class OptionModificationTitleAdapter(private var title: TitleItem) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TextHolder(private val binding: ItemModificationOptionTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: TitleItem) {
            binding.root.text = item.text
            binding.root.apply {
                text = item.text
                // Vertical padding comes from the item, while left and right padding are forced to
                // zero on every bind.
                setPadding(0, item.topPadding, 0, item.bottomPadding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? TextHolder)?.bind(title)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TextHolder {
        return TextHolder(
            ItemModificationOptionTitleBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return 1
    }
}
