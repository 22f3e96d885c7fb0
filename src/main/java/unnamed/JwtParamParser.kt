package unnamed

import com.solrilin.ai.writer.models.JwtParam

object JwtParamParser {
    /**
     * The server's credentials and address; an empty value gives null.
     */
    fun parse(json: String): JwtParam? = parseJsonOrNull<JwtParam>(json)
}
