package unnamed

import com.solrilin.ai.writer.models.AdsConfigs

object AdsConfigsParser {
    /**
     * An empty value gives null: ads are then configured by nothing.
     */
    fun parse(json: String): AdsConfigs? = parseJsonOrNull<AdsConfigs>(json)
}
