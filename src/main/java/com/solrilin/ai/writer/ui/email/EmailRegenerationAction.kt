package com.solrilin.ai.writer.ui.email

/**
 * The upsell Home shows after Regenerate on the email screen when no free use is left.
 */
enum class EmailRegenerationAction {
    DIRECT_STORE,
    REWARD_ADS
}
