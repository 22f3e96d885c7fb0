package co.solvaza.library.objects

import androidx.annotation.Keep
import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.logError
import com.google.gson.reflect.TypeToken

/**
 * One direct-store layout of the store config JSON: the product ids it lists, in order, and the
 * one it promotes.
 */
@Keep
data class StoreConfigItem(
    val type: String? = null,
    val items: List<String> = emptyList(),
    val promoted: String? = null
) {
    companion object {
        const val DS_DEFAULT_TYPE = "default"
        const val DS_YEARLY_FIRST_TYPE = "yearly_first"
        const val DIRECT_STORE_TYPE_DEFAULT = DS_DEFAULT_TYPE

        fun defaultDsType(): String = DS_DEFAULT_TYPE

        // Malformed or empty JSON gives an empty list.
        fun fromJson(json: String?): List<StoreConfigItem> {
            return try {
                createGson().fromJson<List<StoreConfigItem>>(json ?: "", object : TypeToken<List<StoreConfigItem>>() {}.type) ?: emptyList()
            } catch (e: Exception) {
                logError(e)
                emptyList()
            }
        }

        fun loadConfig(json: String?, type: String?): StoreConfigItem? = fromJson(json).firstOrNull { it.type == type }

        // Without an entry of the default type the first layout is used.
        fun loadDefaultConfig(json: String?): StoreConfigItem? =
            loadConfig(json, DS_DEFAULT_TYPE) ?: fromJson(json).firstOrNull()

        fun loadYearlyFirstConfig(json: String?): StoreConfigItem? = loadConfig(json, DS_YEARLY_FIRST_TYPE)
    }
}
