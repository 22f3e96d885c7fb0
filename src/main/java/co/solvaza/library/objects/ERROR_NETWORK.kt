/*
 * Signals a network failure as an IOException, optionally wrapping its cause.
 */
package co.solvaza.library.objects

import java.io.IOException

class ERROR_NETWORK(e: Throwable? = null): IOException(e) {
}
