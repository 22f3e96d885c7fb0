package unnamed

import android.content.Context
import com.solrilin.ai.writer.models.Endpoint

/**
 * Logs a failed request of endpoint and sends it as an analytics event.
 */
object ErrorReporter {
    @Suppress("UNUSED_PARAMETER")
    fun report(context: Context?, message: String, endpoint: Endpoint, throwable: Throwable) {
        Logger.log("ErrorReporter", "${endpoint.featureValue}: $message ($throwable)")
        EventTracker.trackError(endpoint, message)
    }
}
