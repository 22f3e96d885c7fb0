/*
 * Turns a JSON string into endpoint configurations with Gson. It uses the built-in default JSON
 * when the input is empty and returns an empty list when parsing throws.
 */
package unnamed

import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.logError
import com.solrilin.ai.writer.models.EndpointConfig

object EndpointConfigParser {
    fun parseEndpointConfigs(json: String): List<EndpointConfig> {
        val jsonToUse = json.takeIf { it.isNotEmpty() } ?: DataRemoteConfig.DEFAULT_ENDPOINT_CONFIGS
        return try {
            val endpointConfigListType = EndpointConfigListType().type
            // The TypeToken subclass supplies the generic list type, which a plain class literal
            // cannot carry at runtime.
            createGson().fromJson(jsonToUse, endpointConfigListType) as List<EndpointConfig>
        } catch (e: Exception) {
            logError(e)
            emptyList() // Return an empty list in case of a parsing exception
        }
    }
}
