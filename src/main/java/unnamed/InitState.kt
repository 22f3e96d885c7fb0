package unnamed

import co.solvaza.library.objects.RemoteConfigStatus

/**
 * Value of BaseApplication.liveDataFirstInit: what remote config and billing reported, and whether
 * the first-init gate completed or timed out.
 */
class InitState {
    var remoteStatus: RemoteConfigStatus? = null
    var billingState: BillingState? = null
    var isComplete: Boolean = false
    var isTimedOut: Boolean = false
}

typealias FirstInitState = InitState
