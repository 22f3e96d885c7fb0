package unnamed

import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom

/**
 * Reads a store's DirectStoreFrom back from its KEY_DS_CONDITION.
 */
object DirectStoreFromParser {
    val instance: DirectStoreFromParser get() = this

    // An unknown or missing condition gives null.
    fun parse(dsCondition: String?): DirectStoreFrom? = DirectStoreFrom.entries.firstOrNull { it.source == dsCondition }
}
