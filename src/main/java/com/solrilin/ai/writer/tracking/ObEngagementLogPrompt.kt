package com.solrilin.ai.writer.tracking

/**
 * The four prompt options of Onboarding2Activity, in the order of its option views.
 */
enum class ObEngagementLogPrompt(val value: String) {
    ESSAY("essay"),
    EMAIL("email"),
    EXPAND("expand"),
    SHORTEN("shorten"),
}
