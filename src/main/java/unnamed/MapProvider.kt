/*
 * Provider type whose companion exposes a static map accessor to Java callers.
 */
package unnamed

class MapProvider<T : Any> : AbstractProvider<T>() {
    companion object {
        // Always throws a NullPointerException.
        @JvmStatic
        fun getMap(t: MapProvider<*>): Map<*, *> = throw NullPointerException()
    }
}
