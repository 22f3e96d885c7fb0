/*
 * Gson-mapped named group of per-item subscription term configs; both fields null when absent.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class SubscriptionTermConfig(
    @SerializedName("name")
    val name: String?,

    @SerializedName("configs")
    val configs: List<DSItemSubscriptionTermConfig>?
) {

}
