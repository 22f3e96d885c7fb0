package unnamed

/**
 * An analytics event: its type, the name it is logged under, and its parameters as text.
 */
open class AnalyticsEvent2(private val eventType: String, private val params: Map<String, String>) {
    fun name(): String = eventType
    fun params(): Map<String, String> = params
}
