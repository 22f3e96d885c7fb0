/*
 * Holds an error callback that accepts a Throwable and discards it.
 */
package co.solvaza.library.extension

private val MySubscribeErrorHandler = { it: Throwable -> }
