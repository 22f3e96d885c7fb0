package com.solrilin.ai.writer.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * Onboarding Item
 *
 * @property textDescriptionId Int
 * @property textActionId Int
 * @property resId Int
 */
data class OnboardingItem(
    @StringRes val textDescriptionId: Int,
    @StringRes val textActionId: Int,
    @DrawableRes val resId: Int
) {
    // Items are considered equal when all three ids match
    override fun equals(other: Any?): Boolean {
        return other is OnboardingItem && other.textDescriptionId == textDescriptionId &&
            other.textActionId == textActionId && other.resId == resId
    }

    override fun hashCode(): Int {
        // Mixes the three ids with factor 31; ids 1, 2, 3 give (1*31+2)*31+3 = 1026. Overflow
        // wraps silently.
        return (textDescriptionId * 31 + textActionId) * 31 + resId
    }
}
