/*
 * Enum with two states, FOREGROUND and BACKGROUND, and no other members.
 */
package com.solrilin.ai.writer.bases

enum class StateRunning {
    FOREGROUND, BACKGROUND
}
