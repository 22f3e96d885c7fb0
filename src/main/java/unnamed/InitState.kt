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

    /** Remote config was fetched from the server. */
    fun isFetched(): Boolean = remoteStatus == RemoteConfigStatus.LOAD_SUCCESS

    /** The defaults, or a config activated on an earlier run, are in use (e.g. offline). */
    fun isActivated(): Boolean = remoteStatus == RemoteConfigStatus.LOAD_DEFAULT
}

typealias FirstInitState = InitState
