/*
 * Gson-mapped flags for showing the direct store at launch, at onboarding and as a promotion, plus
 * an onboarding delay value.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class DirectStoreDisplayConfigs(
    @SerializedName("showDSAtLaunch") val showDSAtLaunch: Boolean?,
    @SerializedName("showDSAtOnboarding") val showDSAtOnboarding: Boolean?,
    @SerializedName("showDSPromotion") val showDSPromotion: Boolean?,
    @SerializedName("delayDSAtOnboardingTime") val delayDSAtOnboardingTime: Long?
)
