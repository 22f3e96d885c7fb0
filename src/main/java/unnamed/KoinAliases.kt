/*
 * Gives Koin's component interfaces and default lazy mode local names, so code here can use them
 * without Koin's package paths.
 */
package unnamed

import org.koin.mp.KoinPlatformTools

typealias KoinComponent = org.koin.core.component.KoinComponent

typealias KoinScopeComponent = org.koin.core.component.KoinScopeComponent

object KoinLazyMode {
    fun defaultLazyMode(): LazyThreadSafetyMode = KoinPlatformTools.defaultLazyMode()
}
