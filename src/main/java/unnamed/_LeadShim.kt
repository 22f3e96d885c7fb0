// Temporary: names the lead writes in main; deleted before merge.
package unnamed

open class AnalyticsEvent(val name: String, val params: Map<String, String> = emptyMap())

fun interface ResultConsumer<T> {
    fun accept(t: T)
}

interface AnalyticsEvent2 {
    fun name(): String
    fun params(): Map<String, String>
}
