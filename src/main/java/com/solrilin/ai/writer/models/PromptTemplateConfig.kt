/*
 * Gson model naming a template and its list of prompt strings, both nullable.
 */
package com.solrilin.ai.writer.models

import com.google.gson.annotations.SerializedName

data class PromptTemplateConfig(
    @SerializedName("name")
    val name: String?,
    @SerializedName("prompts")
    val prompts: List<String>?
)
