package unnamed

import co.solvaza.library.managers.EventLogger

/**
 * Analytics of Onboarding1Activity, sent through the library's EventLogger.
 */
object AnalyticsLogger {
    /** Whole seconds spent on the onboarding pages. */
    fun logTimeSpent(seconds: String) =
        EventLogger.log(AnalyticsEvent("onboarding_time_spent", mapOf("seconds" to seconds)))
}
