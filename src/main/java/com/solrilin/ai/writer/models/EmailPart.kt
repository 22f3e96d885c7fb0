/*
 * Carries an email request's receiver, description and tone as plain strings.
 */
package com.solrilin.ai.writer.models

data class EmailPart(
    val receiver: String,
    val description: String,
    val tone: String,
)
