/*
 * Holds a no-argument callback that does nothing when called.
 */
package co.solvaza.library.extension

private val MySubscribeCompleteHandler = { }
