package unnamed

import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.Usage

/**
 * Expand and shorten requests from Home.
 */
object ModifyTracker {
    fun track(tone: String, endpoint: Endpoint) = EventTracker.track(tone, endpoint)
}

/**
 * Rephrase requests.
 */
object ParaphraseTracker {
    fun track(tone: String) = EventTracker.track(tone, Endpoint.REPHRASE)
}

/**
 * Writing requests.
 */
object WritingCheckTracker {
    fun track(tone: String, length: String, writingTechnique: String) =
        EventTracker.trackWriting(tone, length, writingTechnique)
}

/**
 * Email requests.
 */
object EmailComposeTracker {
    fun track(tone: String) = EventTracker.track(tone, Endpoint.EMAIL)
}

/**
 * Tokens used by an answered request.
 */
object UsageTracker {
    fun usedTokenAndUsedQuota(usage: Usage?, feature: Endpoint) = EventTracker.trackUsage(usage, feature)
}
