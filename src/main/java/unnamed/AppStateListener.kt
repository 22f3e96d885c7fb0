package unnamed

/**
 * A screen told when the app comes back to the foreground.
 */
interface AppStateListener {
    fun appToForeground()
}
