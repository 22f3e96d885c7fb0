package com.solrilin.ai.writer.views

/**
 * Background colour of a CustomButtonView. DEFAULT keeps the layout's own background.
 */
enum class GrammarButtonColor {
    DEFAULT,
    GREEN,
    BLUE,
    DARK_WITH_BORDER
}
