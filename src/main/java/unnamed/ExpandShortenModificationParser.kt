package unnamed

import com.solrilin.ai.writer.models.LevelModification

object ExpandShortenModificationParser {
    /**
     * An empty or malformed value gives no levels.
     */
    fun parseLevels(json: String): List<LevelModification> = parseJsonOrNull<List<LevelModification>>(json) ?: emptyList()

    fun parseTones(json: String): List<String> = parseJsonOrNull<List<String>>(json) ?: emptyList()
}
