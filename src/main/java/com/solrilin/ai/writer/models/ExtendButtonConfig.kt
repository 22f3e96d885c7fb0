/*
 * Gson-mapped extend-button settings; the action string is matched case-insensitively against the
 * ButtonActionType names to tell whether the button leads to rewards.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class ExtendButtonConfig(
    @SerializedName("suffixButtonTitle")
    val suffixButtonTitle: String?,
    @SerializedName("action")
    val action: String?
) {
    /**
     * True only for an action such as "rewards" or "REWARDS"; a null or unrecognised action
     * resolves to DIRECT_STORE and gives false.
     */
    val isConfigToRewards
        get() = actionType == ButtonActionType.REWARDS

    // Unknown or missing actions fall back to the direct store
    private val actionType
        get() = ButtonActionType.values().find { buttonActionType ->
            buttonActionType.name.lowercase() == action?.lowercase()
        } ?: ButtonActionType.DIRECT_STORE
}
