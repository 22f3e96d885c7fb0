package unnamed

import co.solvaza.library.managers.EventLogger
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.Usage

/**
 * The app's analytics events of the feature screens, sent through the library's EventLogger
 * (which drops the events the remote tracking config turns off). The feature trackers
 * (ModifyTracker, ParaphraseTracker, WritingCheckTracker, EmailComposeTracker, UsageTracker)
 * send through it.
 */
object EventTracker {
    private fun send(name: String, params: Map<String, String>) =
        EventLogger.log(AnalyticsEvent(name, params))

    /**
     * A request of endpoint with the chosen tone.
     */
    fun track(tone: String, endpoint: Endpoint) =
        send("request_${endpoint.featureValue}", mapOf("tone" to tone))

    /**
     * A text brought into endpoint's screen (text recognition).
     */
    fun track(endpoint: Endpoint) = send("input_${endpoint.featureValue}", emptyMap())

    fun trackWriting(tone: String, length: String, technique: String) = send(
        "request_${Endpoint.WRITING.featureValue}",
        mapOf("tone" to tone, "length" to length, "technique" to technique)
    )

    /**
     * Tokens one answered request used.
     */
    fun trackUsage(usage: Usage?, endpoint: Endpoint) = send(
        "usage_${endpoint.featureValue}",
        mapOf(
            "prompt_tokens" to (usage?.promptTokens ?: 0).toString(),
            "completion_tokens" to (usage?.completionTokens ?: 0).toString(),
            "total_tokens" to (usage?.totalTokens ?: 0).toString()
        )
    )

    fun trackError(endpoint: Endpoint, message: String) =
        send("error_${endpoint.featureValue}", mapOf("message" to message))
}
