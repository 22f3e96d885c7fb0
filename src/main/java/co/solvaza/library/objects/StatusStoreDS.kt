package co.solvaza.library.objects

/**
 * Store side of a direct-store status report: items shown, none, or a failed load.
 */
enum class StatusStoreDS {
    SUCCESS, EMPTY, FAIL
}
