/*
 * Turns an Executor into a coroutine dispatcher, reusing the dispatcher that a DispatcherExecutor
 * already holds.
 */
package unnamed

import java.util.concurrent.Executor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl

fun Executor.asCoroutineDispatcher(): CoroutineDispatcher {
    return (this as? DispatcherExecutor)?.dispatcher ?: ExecutorCoroutineDispatcherImpl(this)
}
