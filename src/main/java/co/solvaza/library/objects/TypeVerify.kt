package co.solvaza.library.objects

/**
 * How a purchase was verified: through the Play Developer API or by its signed token.
 */
enum class TypeVerify {
    VERIFY_BY_API, VERIFY_BY_TOKEN
}
