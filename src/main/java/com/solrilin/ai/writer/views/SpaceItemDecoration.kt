package com.solrilin.ai.writer.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Item decoration whose offsets the given lambda sets from the item's adapter position.
 */
class SpaceItemDecoration(private val offsets: (position: Int, outRect: Rect) -> Unit) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        offsets(parent.getChildAdapterPosition(view), outRect)
    }
}
