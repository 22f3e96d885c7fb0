/*
 * Signals a Firebase failure as an IOException, optionally wrapping its cause.
 */
package co.solvaza.library.objects

import java.io.IOException

class ERROR_FIREBASE(e: Throwable? = null): IOException(e) {
}
