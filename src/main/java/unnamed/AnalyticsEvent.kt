package unnamed

/**
 * An analytics event given by name and parameters.
 */
open class AnalyticsEvent(name: String, params: Map<String, String> = emptyMap()) : AnalyticsEvent2(name, params)
