package com.solrilin.ai.writer.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class ScrollableRecyclerView : RecyclerView {

    var isVerticalScrolling = true
        private set

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?, defStyle: Int
    ) : super(context, attrs, defStyle)

    // A zero range hides the vertical scrollbar while scrolling is disabled
    override fun computeVerticalScrollRange(): Int {
        return if (isVerticalScrolling) super.computeVerticalScrollRange() else 0
    }

    /**
     * While vertical scrolling is off, touches are never intercepted from children, so a child
     * that wants a gesture always gets it.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return if (isVerticalScrolling) super.onInterceptTouchEvent(e) else false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return if (isVerticalScrolling) super.onTouchEvent(e) else false
    }

    /**
     * This one flag drives touch interception, touch handling and the scrollbar range.
     */
    fun enableVerticalScroll(isEnable: Boolean) {
        isVerticalScrolling = isEnable
    }
}
