/*
 * Wraps a (Boolean) -> Unit lambda in a named class that passes each value straight through.
 */
package co.solvaza.library.utils

internal class IsDeviceCreatedCallback(
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(isCreated: Boolean) = callback(isCreated)
}
