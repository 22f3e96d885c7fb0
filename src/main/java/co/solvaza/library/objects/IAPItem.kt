/*
 * Describes one in-app purchase item read from a JSON list, with helpers for lifetime detection
 * and price display.
 */
package co.solvaza.library.objects

import androidx.annotation.Keep
import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.logError
import com.google.gson.reflect.TypeToken

@Keep
data class IAPItem(
        val item: String,
        val title: String,
        val format: String,
        val isPromoted: Boolean,
        val type: String?,
        private var isLifetime: Boolean? = false,
        var promotedStoreConfig: Boolean? = null,

        ) {
    /**
     * True when the flag is true or the item id contains "lifetime" in any case, e.g.
     * "Pro_Lifetime"; a null flag counts as false.
     */
    fun isLifetime(): Boolean {
        return isLifetime == true || item.lowercase().contains("lifetime")
    }

    /**
     * Replaces every "%@", e.g. "%@ / month" with "$2" gives "$2 / month".
     */
    fun parseFormat(price: String): String {
        return format.replace("%@", price)
    }

    companion object {
        fun parseList(json: String): List<IAPItem> {
            return try {
                // A null parse result fails the !! and, like any other parse error, ends in an
                // empty list.
                createGson().fromJson<List<IAPItem>>(json, object : TypeToken<List<IAPItem>>() {}.type)!!
            } catch (e: Exception) {
                logError(e)
                emptyList()
            }
        }
    }
}
