package co.solvaza.library.objects

/**
 * How ForceUpdateModel's versions select the installed versions that must update.
 */
enum class TypeForceUpdate {
    TO, FROM_TO, LIKE
}
