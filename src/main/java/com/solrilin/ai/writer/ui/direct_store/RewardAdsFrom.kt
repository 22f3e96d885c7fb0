package com.solrilin.ai.writer.ui.direct_store

/**
 * Where the reward-ads offer was opened.
 */
enum class RewardAdsFrom(val source: String) {
    COMPOSE("compose"),
    EXPAND("expand"),
    GENERATE("generate"),
    INPUT_UPGRADE("input_upgrade"),
    PARAPHRASE("paraphrase"),
    SHORTEN("shorten"),
}
