package unnamed

import android.content.Context
import java.io.InputStream

/**
 * Holds the event definitions of the manifest's EVENT_TRACKING_DATA asset and the remote binary
 * config, as given; tracking pauses while no screen is in front.
 */
class TrackingDataManager {
    var isPaused = false
        private set
    var events: String = ""
        private set
    var binaryConfig: Map<String, String> = emptyMap()
        private set

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun loadEvents(context: Context, inputStream: InputStream) {
        events = inputStream.bufferedReader().use { it.readText() }
    }

    fun setBinaryConfig(config: HashMap<String, String>) {
        binaryConfig = config
    }

    companion object {
        val instance = TrackingDataManager()
    }
}
