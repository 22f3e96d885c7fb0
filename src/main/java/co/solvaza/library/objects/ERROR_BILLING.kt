/*
 * Signals a billing failure as an IOException, optionally wrapping its cause.
 */
package co.solvaza.library.objects

import java.io.IOException

class ERROR_BILLING(e: Throwable? = null): IOException(e) {
}
