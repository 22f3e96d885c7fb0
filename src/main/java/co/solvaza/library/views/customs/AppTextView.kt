/*
 * Text view that, when inflated from XML, reads an optional htmlText attribute, converts it with
 * fromHtml2 and shows the result as its text.
 */
package co.solvaza.library.views.customs

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import co.solvaza.library.common.R
import co.solvaza.library.extension.fromHtml2

class AppTextView : AppCompatTextView {
    /**
     * This constructor skips initViews, so htmlText never applies to views created in code.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) :
        super(context, attributeSet, defStyleAttr) {
        initViews(context, attributeSet)
    }

    private fun initViews(context: Context, attrs: AttributeSet?): Unit = attrs?.let {
        val ta = context.obtainStyledAttributes(
            attrs, R.styleable.AppTextView, 0, 0
        )
        try {
            // If htmlText is absent, or the conversion returns null, the text already set during
            // super construction stays as it was.
            ta.getString(R.styleable.AppTextView_htmlText)?.fromHtml2()?.let {
                text = it
            }
        } finally {
            ta.recycle()
        }
    } ?: Unit
}
