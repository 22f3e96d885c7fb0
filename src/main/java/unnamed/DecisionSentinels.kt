/*
 * Sentinel compared by identity to mark that no decision exists yet.
 */
package unnamed

@JvmField
val NO_DECISION: Any = Symbol("NO_DECISION")
