package unnamed

import com.solrilin.ai.writer.models.DailyFreeUsageConfig

object DailyFreeUsageConfigParser {
    /**
     * An empty value gives null, so the daily limit falls back to its default.
     */
    fun parse(json: String): DailyFreeUsageConfig? = parseJsonOrNull<DailyFreeUsageConfig>(json)
}
