/*
 * Helpers that style text with a typeface or another span while catching errors. Depending on the
 * helper, a failure falls back to unstyled text, a caller callback, or a silent no-op.
 */
package com.solrilin.ai.writer.ext

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.solrilin.ai.writer.utils.CustomTypefaceSpan

fun String.toTypefaceSpannable(typeface: Typeface): SpannableString {
    return try {
        val spannable = SpannableString(this)
        spannable.applyTypeface(typeface)
        spannable
    } catch (e: Exception) {
        SpannableString(this)
    }
}
fun SpannableString.applyTypeface(typeface: Typeface) {
    try {
        // The span runs from 0 to length, so it covers the whole text; an empty string gives a
        // zero-length span.
        setSpan(CustomTypefaceSpan(typeface = typeface), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
        // ignore
    }
}
fun SpannableStringBuilder.toSpannable(): SpannableString {
    return SpannableString(this)
}
/**
 * setSpan throws when start or end is outside the text or end is before start. In that case onFail
 * runs, and it does nothing by default.
 */
fun SpannableString.setSafeSpan(typefaceSpan: Any, start:Int, end:Int, flag:Int, onFail:(() -> Unit) = {}) {
    try {
        setSpan(typefaceSpan, start, end, flag)
    } catch (e: Exception) {
        onFail.invoke()
    }
}

fun SpannableStringBuilder.setSpanQuietly(
    typefaceSpan: Any,
    start: Int,
    end: Int,
    flag: Int
) {
    try {
        this.setSpan(typefaceSpan, start, end, flag)
    } catch (ignored: Exception) {
        // no-op
    }
}
/**
 * A non-null receiver is returned unchanged; only null gets a new span-free SpannableString built
 * from default.
 */
fun SpannableString?.orDefault(default: String): SpannableString =
    this ?: SpannableString(default)
