package unnamed

import co.solvaza.library.objects.BillingStatus
import java.util.concurrent.atomic.AtomicInteger

/**
 * Billing status snapshot: the connection, the product query and the purchase query, and the
 * purchase-query retry count.
 */
class StatusHolder {
    var status: BillingStatus? = null
    var loadingSku: BillingStatus? = null
    var loadingPurchase: BillingStatus? = null
    val retry = AtomicInteger(0)

    // The names its readers use.
    val connectionStatus get() = status
    val productStatus get() = loadingSku
    val purchaseStatus get() = loadingPurchase
}

typealias BillingState = StatusHolder
