package com.solrilin.ai.writer.views

/** The header kinds of MainHeaderView, read from its `app:type` attribute. */
enum class HeaderType(val value: Int) {
    HOME(0),
    SETTING(1),
    HISTORY(2);

    companion object {
        fun fromValue(value: Int): HeaderType = entries.firstOrNull { it.value == value } ?: HOME
    }
}
