/*
 * Turns the remote display-config JSON into DirectStoreDisplayConfigs, or null when the value is
 * blank or malformed.
 */
package unnamed

import com.solrilin.ai.writer.models.DirectStoreDisplayConfigs

object DirectStoreDisplayConfigsParser {
    fun parse(json: String): DirectStoreDisplayConfigs? = parseJsonOrNull<DirectStoreDisplayConfigs>(json)
}
