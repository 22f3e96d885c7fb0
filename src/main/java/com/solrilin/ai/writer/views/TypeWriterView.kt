package com.solrilin.ai.writer.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that types its text out one character at a time.
 */
class TypeWriterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var fullText: CharSequence = ""
    private var index = 0

    private val typeNext = object : Runnable {
        override fun run() {
            index++
            text = fullText.subSequence(0, index)
            if (index < fullText.length) postDelayed(this, CHARACTER_DELAY)
        }
    }

    /**
     * Clears the view and types newText out; a call while typing starts over with the new text.
     */
    fun animateText(newText: CharSequence) {
        removeCallbacks(typeNext)
        fullText = newText
        index = 0
        text = ""
        if (newText.isNotEmpty()) postDelayed(typeNext, CHARACTER_DELAY)
    }

    companion object {
        private const val CHARACTER_DELAY = 30L
    }
}
