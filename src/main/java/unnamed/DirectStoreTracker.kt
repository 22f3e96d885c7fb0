/*
 * Sends store-open and purchase events through AnalyticsManager. Each carries the caller's
 * parameters plus the place's source, which replaces any source key in params.
 */
package unnamed

import co.solvaza.library.managers.AnalyticsManager
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom

/**
 * Logs a store's opening and a purchase made in it.
 */
object DirectStoreTracker {
    /**
     * Returns the object itself, for callers that reach it through instance.
     */
    val instance: DirectStoreTracker get() = this

    fun logOpen(from: DirectStoreFrom, params: Map<String, String>) =
        AnalyticsManager.logEvent(AnalyticsEvent("ds_open", params + ("source" to from.source)))

    fun logPurchase(from: DirectStoreFrom, params: Map<String, String>) =
        AnalyticsManager.logEvent(AnalyticsEvent("ds_purchase", params + ("source" to from.source)))
}
