package unnamed

import com.solrilin.ai.writer.models.EndpointExtConfig

object EndpointExtConfigParser {
    /**
     * An empty or malformed value gives no entries, so each endpoint keeps its own limit.
     */
    fun parse(json: String): List<EndpointExtConfig> = parseJsonOrNull<List<EndpointExtConfig>>(json) ?: emptyList()
}
