/*
 * Gson model of a title with two word counts, for expanding and shortening; every field defaults
 * to null.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class LevelModification(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("expandNumberWord")
    val expandNumberWord: Int? = null,
    @SerializedName("shortenNumberWord")
    val shortenNumberWord: Int? = null
)
