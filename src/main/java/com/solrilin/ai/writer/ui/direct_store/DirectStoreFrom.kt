package com.solrilin.ai.writer.ui.direct_store

/**
 * Why a store was opened; source travels as the store's KEY_DS_CONDITION.
 */
enum class DirectStoreFrom(val source: String) {
    LAUNCH("launch"),
    LAUNCH_PROMOTION("launch_promotion"),
    ONBOARDING("onboarding"),
    LIMIT("limit"),
    FEATURE_LIMIT("feature_limit"),
    INPUT_UPGRADE("input_upgrade"),
    SETTING("setting"),
    REWARD_ADS("reward_ads"),
    EMAIL("email"),
    EXPAND_SHORTEN("expand_shorten"),
    REPHRASE("rephrase"),
    WRITING("writing"),
}
