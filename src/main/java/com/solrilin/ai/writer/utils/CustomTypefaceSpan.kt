/*
 * Applies a fixed Typeface to spanned text when drawing and when measuring, so measured widths
 * match the drawn glyphs.
 */
package com.solrilin.ai.writer.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(
    family: String? = "",
    private val typeface: Typeface
) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyStyle(ds, typeface)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyStyle(paint, typeface)
    }

    companion object TypefaceApplier {
        private fun applyStyle(paint: Paint, tf: Typeface) {
            val oldTypeface = paint.typeface
            val oldStyle = oldTypeface?.style ?: 0
            // Style bits the current typeface has but the new one lacks are faked on the paint
            val missingStyle = oldStyle and tf.style.inv()
            // For example, an old style of 3 (bold and italic) and a new style of 2 give
            // missingStyle = 3 and 2.inv() = 1, so bold is faked while italic comes from the font.
            if ((missingStyle and 1) != 0) {
                paint.isFakeBoldText = true
            }
            if ((missingStyle and 2) != 0) {
                // A negative skew slants glyphs rightward to imitate italic.
                paint.textSkewX = -0.25f
            }
            paint.typeface = tf
        }
    }
}
