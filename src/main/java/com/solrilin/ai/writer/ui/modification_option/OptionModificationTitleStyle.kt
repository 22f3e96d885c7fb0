package com.solrilin.ai.writer.ui.modification_option

/**
 * Alignment of a section header on the options screen.
 */
enum class OptionModificationTitleStyle {
    START,
    CENTER
}
