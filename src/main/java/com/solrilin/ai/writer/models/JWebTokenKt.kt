/*
 * Extension helpers that turn a JwtParam into a base URL and a signed JWebToken, filling in
 * defaults for missing fields.
 */
@file:JvmName("JWebTokenKt")

package com.solrilin.ai.writer.models

import java.util.Calendar

fun JwtParam.getBaseUrl(default: String) = baseUrl ?: default

// Current time plus the given minutes, in epoch seconds
private fun getTimeMinutePlus(value: Int): Long {
    val calendar = Calendar.getInstance().apply {
        add(Calendar.MINUTE, value)
    }
    return calendar.timeInMillis / 1000
}

/**
 * A missing timeExp means 5 minutes, so exp is now plus 300 seconds.
 */
fun JwtParam.getToken() = JWebToken(
    secret = secret ?: "",
    token = token ?: "",
    expires = getTimeMinutePlus(timeExp ?: 5),
)
