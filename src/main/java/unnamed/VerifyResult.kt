package unnamed

import co.solvaza.library.objects.VerifyStatus

/**
 * Result of a purchase verification, with the Play Developer API's states by name on success.
 */
class VerifyResult(
    var status: VerifyStatus,
    var message: String? = null
) {
    var paymentState: String? = null
    var purchaseState: String? = null
    var purchaseType: String? = null

    constructor(status: VerifyStatus, paymentState: String, purchaseState: String, purchaseType: String) : this(status) {
        this.paymentState = paymentState
        this.purchaseState = purchaseState
        this.purchaseType = purchaseType
    }

    override fun toString() = "VerifyResult($status, $message, $paymentState, $purchaseState, $purchaseType)"
}
