package co.solvaza.library.objects

/**
 * Remote-config side of a direct-store status report.
 */
enum class StatusFirebaseDS {
    NONE
}
