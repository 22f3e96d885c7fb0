package co.solvaza.library.managers

import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.delay

// Waits 2^attempt times the manager's base delay, then runs the block.
suspend fun retryAfterBackoff(retryAttempt: AtomicInteger, manager: AdsManager, block: () -> Unit) {
    // Reads the count before bumping it, so attempt 3 with 1000 ms waits 8000 ms.
    val delayMillis = (2.0.pow(retryAttempt.getAndIncrement())).toFloat() * manager.retryDelayMillis
    delay(delayMillis.toLong())
    block()
}
