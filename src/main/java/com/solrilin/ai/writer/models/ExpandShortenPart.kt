/*
 * Holds expand or shorten input, tone and level; as a non-data class it compares by identity.
 */
package com.solrilin.ai.writer.models

class ExpandShortenPart(
    val input: String,
    val tone: String,
    val level: String,
)
