/*
 * Picks endpointName, then name, then WRITING's key "writing".
 */
@file:JvmName("EndpointConfigKt")

package com.solrilin.ai.writer.models

fun EndpointConfig.endpoint(): String {
    return endpointName ?: name ?: Endpoint.WRITING.key
}
