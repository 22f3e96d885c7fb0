package co.solvaza.library.objects

/**
 * Stages of the remote-config load: LOAD_DEFAULT means the bundled defaults are in use.
 */
enum class RemoteConfigStatus {
    START, LOAD_FAIL, LOAD_DEFAULT, LOAD_SUCCESS
}
