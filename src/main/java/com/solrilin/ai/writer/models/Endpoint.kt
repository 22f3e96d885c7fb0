/*
 * Pairs each writing feature's config key with a feature value; EXPAND and SHORTEN share one
 * feature value.
 */
package com.solrilin.ai.writer.models

enum class Endpoint(val key: String, val featureValue: String) {
    WRITING("writing", "academic"),
    REPHRASE("rephrase","paraphrase"),
    EMAIL("email_composer", "email"),
    EXPAND("expand", "shorten_expand"),
    SHORTEN("shorten", "shorten_expand");
}
