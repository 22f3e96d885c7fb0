package unnamed

import kotlinx.coroutines.Job

/**
 * A job that is not cancelled when one of its children is cancelled.
 */
class NonCancellableJob(parent: Job?) : JobImpl(parent) {
    /**
     * Returning false means a failing child cancels neither this job nor its siblings.
     */
    override fun childCancelled(cause: Throwable): Boolean = false
}
