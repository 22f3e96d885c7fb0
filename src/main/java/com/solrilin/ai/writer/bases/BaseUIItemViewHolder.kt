/*
 * Base RecyclerView holder whose subclasses render one item of type T in bind.
 */
package com.solrilin.ai.writer.bases

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseUIItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}
