package com.solrilin.ai.writer.ui.direct_store

/**
 * The store layouts besides the default; source is the type's name in the store config JSON.
 */
enum class DirectStoreType(val source: String) {
    ONBOARDING("onboarding"),
    PROMOTION("promotion"),
    REWARD("reward"),
}
