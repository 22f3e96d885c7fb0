/*
 * Gson-mapped length and technique string lists, each null when its key is absent.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

class WritingModificationConfig(
    @SerializedName("length")
    val length: List<String>?,
    @SerializedName("technique")
    val technique: List<String>?
) {

}
