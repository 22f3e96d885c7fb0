package co.solvaza.library.managers

/**
 * Screen analytics of the direct store.
 */
object AnalyticsManager {
    fun logEvent(event: Any) = AnalyticBus.post(event)
}
