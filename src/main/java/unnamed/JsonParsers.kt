package unnamed

import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.logError
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Shared by the remote-config parsers: an empty value or malformed JSON gives null.
 */
internal fun <T> parseJsonOrNull(json: String, type: Type): T? {
    if (json.isBlank()) return null
    return try {
        createGson().fromJson<T>(json, type)
    } catch (e: Exception) {
        logError(e)
        null
    }
}

internal inline fun <reified T> parseJsonOrNull(json: String): T? =
    parseJsonOrNull(json, object : TypeToken<T>() {}.type)
