/*
 * Consumer that accepts any Throwable and discards it by passing it to a handler that does
 * nothing.
 */
package co.solvaza.library.managers

import unnamed.ResultConsumer

object ErrorIgnoringConsumer : ResultConsumer<Throwable> {
    override fun accept(t: Throwable) {
        ignoreError(t)
    }

    fun ignoreError(throwable: Throwable) {
        // Ignore errors
    }
}
