package com.solrilin.ai.writer.ui.homefeature.widgets

/**
 * WRITING's action layout: one Generate button (DEFAULT) or the Improve/Regenerate pair (IMPROVE).
 */
enum class FeatureActionLayoutType {
    DEFAULT,
    IMPROVE
}
