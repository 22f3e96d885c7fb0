package com.solrilin.ai.writer.ui.expand_shorten

/**
 * Which button started the expand/shorten request.
 */
enum class ExpandShortenRequestType {
    EXPAND,
    SHORTEN
}
