package unnamed

import android.util.Log

/**
 * A trace of the speech client's steps (init, token fetch, teardown) in the debug log, each under
 * its tag.
 */
class EventLog private constructor() {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        val instance: EventLog by lazy { EventLog() }
    }
}
