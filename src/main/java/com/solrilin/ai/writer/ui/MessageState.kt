package com.solrilin.ai.writer.ui

/**
 * State of a feature screen's action button: nothing typed, typing, request running, result shown.
 */
enum class MessageState {
    INIT,
    TYPING,
    PROCESSING,
    SUCCESS
}
