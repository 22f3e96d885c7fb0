package co.solvaza.library.objects

/**
 * Names of the Play Developer API's subscription paymentState codes.
 */
object PaymentState {
    fun toString(code: Int): String = when (code) {
        0 -> "PENDING"
        1 -> "RECEIVED"
        2 -> "FREE_TRIAL"
        3 -> "DEFERRED"
        else -> "UNKNOWN"
    }
}
