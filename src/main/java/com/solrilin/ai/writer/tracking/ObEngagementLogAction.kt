package com.solrilin.ai.writer.tracking

/**
 * The buttons of Onboarding2Activity, as their analytics value.
 */
enum class ObEngagementLogAction(val value: String) {
    GENERATE("generate"),
    GET_STARTED("get_started"),
    SKIP("skip"),
}
