package unnamed

/**
 * An analytics event given by name and parameters.
 */
open class AnalyticsEvent(val name: String, val params: Map<String, String> = emptyMap()) : AnalyticsEvent2 {
    override fun name() = name
    override fun params() = params
}
