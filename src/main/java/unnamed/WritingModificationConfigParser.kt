/*
 * Turns a JSON string into a WritingModificationConfig, or null when parsing fails.
 */
package unnamed

import com.solrilin.ai.writer.models.WritingModificationConfig

object WritingModificationConfigParser {
    fun parse(json: String): WritingModificationConfig? = parseJsonOrNull<WritingModificationConfig>(json)
}
