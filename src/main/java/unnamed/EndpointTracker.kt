package unnamed

import co.solvaza.library.managers.EventLogger
import com.solrilin.ai.writer.models.Endpoint

/**
 * Input events of a feature screen, sent like EventTracker's.
 */
object EndpointTracker {
    fun trackVoiceInput(endpoint: Endpoint) =
        EventLogger.log(AnalyticsEvent("voice_${endpoint.featureValue}", emptyMap()))
}
