/*
 * Inflates the result action layout into this frame and routes clicks on the expand, copy and
 * volume icons to their own private handlers. Each lookup uses ?., so an icon id absent from the
 * layout simply gets no listener.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.solrilin.ai.writer.R
import unnamed.ResultActionListener

class ResultActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): FrameLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.layout_result_action_view, this@ResultActionView)

        findViewById<View>(R.id.ivExpand)?.setOnClickListener {
            this.onExpandClick(it)
        }

        findViewById<View>(R.id.ivCopy)?.setOnClickListener {
            this.onCopyClick(it)
        }

        findViewById<View>(R.id.ivVolume)?.setOnClickListener {
            this.onVolumeClick(it)
        }
    }

    fun setListener(newListener: ResultActionListener) {
    }

    private fun onExpandClick(view: View) {

    }

    private fun onCopyClick(view: View) {

    }

    private fun onVolumeClick(view: View) {

    }
}
