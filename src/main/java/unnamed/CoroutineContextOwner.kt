/*
 * Exposes the coroutine context that an implementing scope carries.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface CoroutineContextOwner {
    public val coroutineContext: CoroutineContext
}
