package com.solrilin.ai.writer.ui.direct_store

/**
 * The direct-store screens; value is the screen's name in the remote-config JSON.
 */
enum class DirectStoreStyle(val value: String) {
    DS_PREMIUM_1("DSPremium1"),
    DS_PREMIUM_2("DSPremium2"),
    DS_PREMIUM_4("DSPremium4"),
    DS_REWARD("DSReward"),
}
