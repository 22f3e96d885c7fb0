/*
 * Shows a list of string labels as selectable tags, one of which is the current selection. Tapping
 * a tag stores it as the selection, passes it to the listener and redraws every row, so
 * background, typeface, text size and colour follow the new choice. Selection is held only in
 * itemSelected and matched by string equality, so duplicate labels all look selected. With
 * isFlexGrow on and a FlexboxLayoutManager in use, each tag stretches to fill spare room on its
 * line.
 */
package com.solrilin.ai.writer.ui.modification_option

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ItemToneModificationBinding
import com.solrilin.ai.writer.ext.toTypefaceSpannable
import unnamed.FeatureLabelFormatter

class OptionModificationAdapter(
    private var list: List<String>,
    private var itemSelected: String,
    var isFlexGrow: Boolean = false,
    var listener: ((String) -> Unit)? = null
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    inner class TextHolder(private val binding: ItemToneModificationBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(label: String, isSelected: Boolean) {
            binding.root.apply {
                background =
                    ContextCompat.getDrawable(
                        context,
                        if (isSelected) R.drawable.bg_selected_tag else R.drawable.bg_unselect_tag
                    )

                // Growth is set only when the flag is on and the params come from
                // FlexboxLayoutManager; any other layout params are left as they are.
                if (isFlexGrow && layoutParams is FlexboxLayoutManager.LayoutParams) {
                    (layoutParams as FlexboxLayoutManager.LayoutParams).apply {
                        flexGrow = 1f
                    }
                }
            }

            binding.txtLabel.apply {
                text = label.toTypefaceSpannable(FeatureLabelFormatter.getTypeface(context, isSelected))

                // Selected tags get 15sp and the main text colour, while unselected tags get 16sp
                // and the other colour resource.
                setTextSize(TypedValue.COMPLEX_UNIT_SP, if (isSelected) 15f else 16f)
                setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.color_text else R.color.color_text_opacity_80))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end of the list leaves the holder unbound and without a click
        // listener.
        val item = list.getOrNull(position) ?: return

        (holder as? TextHolder)?.bind(item, item == itemSelected)
        // The listener is set on every bind so it captures this row's label. notifyDataSetChanged
        // is used because the old selection's position is not tracked, so every row must be
        // rebound to clear its highlight.
        holder.itemView.setOnClickListener {
            itemSelected = item
            listener?.invoke(item)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TextHolder {
        return TextHolder(
            ItemToneModificationBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
