package co.solvaza.library.managers

import unnamed.AnalyticsEvent2

/**
 * Billing analytics: events go to BaseEventTrackingManager (Firebase, Facebook).
 */
object AnalyticBus {
    fun post(event: Any) {
        (event as? AnalyticsEvent2)?.let { BaseEventTrackingManager.instance?.logEvent(it) }
    }
}
