/*
 * Maps each supported API version to its integer number.
 */
package com.solrilin.ai.writer.models

enum class APIVersion(val version: Int) {
    API_V1(1),
    API_V2(2),
}
