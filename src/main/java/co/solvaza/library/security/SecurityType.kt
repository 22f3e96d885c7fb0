package co.solvaza.library.security

/**
 * What to do when the app's signature matches none of the configured hashes.
 */
enum class SecurityType {
    NO_ACTION, CHECK_EVENT_POPUP_SECURITY, CHECK_EVENT_CRASH, CHECK_EVENT_POPUP;

    companion object {
        // Throws IllegalArgumentException for an unknown action.
        fun fromString(s: String): SecurityType = valueOf(s.uppercase())
    }
}
