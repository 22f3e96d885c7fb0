package co.solvaza.library.objects

/**
 * Outcome of a purchase verification.
 */
enum class VerifyStatus {
    VERIFY_SUCCESS, VERIFY_FAIL, VERIFY_SKIP_RETRY, VERIFY_IGNORE
}
