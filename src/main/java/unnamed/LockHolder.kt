/*
 * One shared monitor object, reachable as a field or through a static getter.
 */
package unnamed

object LockHolder {
    @JvmField
    val lock = Any()

    @JvmStatic
    fun getLock(): Any = lock
}
