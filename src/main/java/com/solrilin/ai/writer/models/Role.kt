/*
 * Maps each message role to the lowercase string it carries.
 */
package com.solrilin.ai.writer.models

enum class Role(val value: String) {
    USER("user"),
    SYSTEM("system")
}
