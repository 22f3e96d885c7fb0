/*
 * A single-row adapter that shows one TitleItem as a header text view. Alignment is centred
 * horizontally only for the CENTER style, and every other style aligns to the start. Vertical
 * padding comes from the item, and horizontal padding is forced to zero.
 */
package com.solrilin.ai.writer.ui.modification_option

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.databinding.ItemModificationOptionTitleBinding
import unnamed.TitleItem

class OptionModificationTitleAdapter(private var title: TitleItem) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TextHolder(private val binding: ItemModificationOptionTitleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: TitleItem) {
            binding.root.text = item.title
            binding.root.apply {
                text = item.title
                // Any style other than CENTER, including ones added later, falls back to
                // Gravity.START.
                gravity = if (item.textStyle == OptionModificationTitleStyle.CENTER) Gravity.CENTER_HORIZONTAL else Gravity.START
                // Left and right padding are set to 0, replacing any horizontal padding from the
                // layout XML.
                setPadding(0, item.paddingTop, 0, item.paddingBottom)
            }
        }
    }

    /**
     * A holder of any other type is ignored instead of causing a failed cast.
     */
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
        // There is always exactly one row, showing the title passed to the constructor.
        return 1
    }
}
