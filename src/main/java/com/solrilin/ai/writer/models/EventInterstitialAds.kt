/*
 * Enumerates launch, four feature-screen and quota-limit event kinds, six in all.
 */
package com.solrilin.ai.writer.models

enum class EventInterstitialAds {
    LAUNCH_SCREEN,
    WRITING_SCREEN,
    REPHRASE_SCREEN,

    EMAIL_SCREEN,
    EXPAND_SHORTEN_SCREEN,

    QUOTA_LIMIT,
}
