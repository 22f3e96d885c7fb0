package com.solrilin.ai.writer.ui.onboarding

/**
 * What kind of pages ScreenSlidePagerAdapter builds.
 */
enum class ScreenSlidePagerType {
    ONBOARDING,
}
