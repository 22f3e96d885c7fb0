package com.solrilin.ai.writer.views

/**
 * Shared-element transition names; a name pairs the views of two screens.
 */
object TransitionName {
    const val iconRight = "iconRight"
    const val title = "title"
}
