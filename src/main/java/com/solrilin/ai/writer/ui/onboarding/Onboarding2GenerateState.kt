package com.solrilin.ai.writer.ui.onboarding

/**
 * Steps of Onboarding2Activity's generation: prompt options shown, loading, result shown.
 */
enum class Onboarding2GenerateState {
    INIT,
    LOADING,
    RESULT,
}
