/*
 * Gson-mapped flags and a count that govern showing a rating review or in-app review prompt; every
 * field is nullable, so a key missing from the JSON stays null.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class RatingReviewConfig(
    @SerializedName("isDisplayRatingReview")
    val isDisplayRatingReview: Boolean?,
    @SerializedName("displayAfterAPISuccessful")
    val displayAfterAPISuccessful: Int?,
    @SerializedName("isLoop")
    val isLoop: Boolean?,
    @SerializedName("isDisplayInAppReviewAfterOpenApp")
    val isDisplayInAppReviewAfterOpenApp: Boolean?,
    @SerializedName("isDisplayInAppReviewAfterLastFreeUsage")
    val isDisplayInAppReviewAfterLastFreeUsage: Boolean?,
)
