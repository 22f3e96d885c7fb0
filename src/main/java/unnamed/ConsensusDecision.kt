/*
 * Settles one decision per descriptor with a single compare-and-set: the first submitted value is
 * stored, and later callers adopt it. decide runs prepare only while nothing is stored, then
 * passes the agreed value to complete.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

// Specialized implementation of a simpler atomic-decision situation
abstract class ConsensusDecision<in T: Any> : OperationDescriptor() {
    @Volatile
    private var _consensus: Any? = NO_DECISION

    /*
     * Submits a decision. If currently there is a consensus, return it.
     */
    fun decideConsensus(decision: Any?): Any? {
        // Losing the race means another caller already stored a value, so that stored value is
        // returned instead of this one.
        if (!consensusUpdater.compareAndSet(this, NO_DECISION, decision)) return _consensus
        return decision
    }

    override fun decide(affected: Any?): Any? {
        var consensus = _consensus
        if (consensus === NO_DECISION) consensus = decideConsensus(prepare(affected as T))
        complete(affected as T, consensus)
        return consensus
    }

    abstract fun prepare(affected: T): Any?
    abstract fun complete(affected: T, failure: Any?)

    companion object {
        private val consensusUpdater = AtomicReferenceFieldUpdater.newUpdater(ConsensusDecision::class.java, Any::class.java, "_consensus")
    }
}
