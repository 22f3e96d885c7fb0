package unnamed

import co.solvaza.library.objects.VerifyStatus

/**
 * A billing error to show; an empty message means none.
 */
class ErrorHolder(
    val message: String = "",
    val status: VerifyStatus = VerifyStatus.VERIFY_FAIL
)

typealias BillingError = ErrorHolder
