package unnamed

/**
 * An analytics event: its name and its parameters as text.
 */
interface AnalyticsEvent2 {
    fun name(): String
    fun params(): Map<String, String>
}
