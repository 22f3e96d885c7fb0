/*
 * Card view whose height follows its width: the ratio is read once from the ratioWidth attribute,
 * falling back to 6, and onMeasure forces an exact height of width divided by that ratio.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.solrilin.ai.writer.R

class FixedWidthAspectRatioCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    private var mAspectRatioWidth: Float

    init {
        mAspectRatioWidth = DEFAULT_ASPECT_RATIO_WIDTH
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.FixedWidthAspectRatioCardView)
            mAspectRatioWidth =
                a.getFloat(R.styleable.FixedWidthAspectRatioCardView_ratioWidth, DEFAULT_ASPECT_RATIO_WIDTH)
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
        // For a 600px width and the default ratio of 6, the height becomes 100px; the parent's
        // height spec is ignored, and any fraction is dropped by toInt.
        val calculatedHeight = originalWidth / mAspectRatioWidth
        val newWidth = originalWidth
        val newHeight = calculatedHeight.toInt()
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)
        )
    }

    companion object {
        const val DEFAULT_ASPECT_RATIO_WIDTH: Float = 6f
    }
}
