package com.solrilin.ai.writer.preference

import co.solvaza.library.managers.BaseSharePreference
import unnamed.get

/**
 * The app's preference keys; each value is stored under the constant's name, and the prefix
 * tells its type.
 */
enum class SharedPreferenceKey {
    BOOL_IS_FIRST_GET_FREE_USED,
    BOOL_MARKED_OPEN_ONBOARDING,
    BOOL_SENT_FIRST_MESSAGE_FRESH_CHAT,
    INT_COUNT_OPEN_APP,
    INT_COUNT_OTHER_MESSAGE_ERROR,
    LONG_LAST_TIME_DISPLAY_INTERSTITIAL_ADS,
    STRING_JSON_DAILY_FREE_USAGE,
    STRING_JSON_DAILY_REWARD_ADS,
    ;

    fun getBoolean(preference: BaseSharePreference): Boolean = preference.get(this, false)
}
