/*
 * Image view that, when inflated from XML, reads an optional initColor attribute and applies it as
 * the image tint at construction. If the attribute is absent, the library's transparent color is
 * used.
 */
package co.solvaza.library.views.customs

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import co.solvaza.library.common.R
import co.solvaza.library.extension.getColorCompat
import co.solvaza.library.extension.setImageTint

class AppImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {
    init {
        initViews(context, attrs)
    }

    /**
     * A null attrs means the view was built in code, so nothing is read and no tint is set. The
     * typed array is recycled in finally, so it is released even if tinting throws.
     */
    private fun initViews(context: Context, attrs: AttributeSet?): Unit = attrs?.let {
        val ta = context.obtainStyledAttributes(
            attrs,
            R.styleable.AppImageView, 0, 0
        )
        try {
            val initColor = ta.getColor(
                R.styleable.AppImageView_initColor,
                context.getColorCompat(R.color.transparent)
            )
            this.setImageTint(context, initColor, false)
        } finally {
            ta.recycle()
        }
    } ?: Unit
}
