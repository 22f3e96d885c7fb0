/*
 * Pairs the paragraph text to rephrase with the tone to apply.
 */
package com.solrilin.ai.writer.models

data class RephrasePart(
    val paragraphInput: String,
    val toneInput: String,
)
