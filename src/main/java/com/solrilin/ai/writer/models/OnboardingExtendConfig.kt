package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

/**
 * Extended configuration for each onboarding:  Extra configurations are added to each onboarding screen
 *
 * @property pack String?
 * @property isLoopVideo Boolean?
 */
data class OnboardingExtendConfig(
    @SerializedName("pack")
    val pack: String?,
    @SerializedName("isLoopVideo")
    val isLoopVideo: Boolean?,
)
