/*
 * Reads a JSON list of prompt template configs through parseJsonOrNull.
 */
package unnamed

import com.solrilin.ai.writer.models.PromptTemplateConfig

object PromptTemplateConfigParser {
    /**
     * Returns null when parseJsonOrNull yields null.
     */
    fun parse(json: String): List<PromptTemplateConfig>? = parseJsonOrNull<List<PromptTemplateConfig>>(json)
}
