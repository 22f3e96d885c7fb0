package co.solvaza.library.managers

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The library's events, filtered by the remote tracking config: a JSON object whose
 * `"event_name": false` entries turn those events off.
 */
object EventLogger {
    private var disabled: Set<String> = emptySet()

    fun setTrackingConfig(json: String) {
        disabled = try {
            Gson().fromJson<Map<String, Boolean>>(json, object : TypeToken<Map<String, Boolean>>() {}.type)
                ?.filterValues { !it }?.keys ?: emptySet()
        } catch (e: Exception) {
            emptySet()
        }
    }

    fun log(event: unnamed.AnalyticsEvent2) {
        if (event.name() !in disabled) AnalyticBus.post(event)
    }
}
