/*
 * Holds two mutable values; toPair recasts them unchecked into a Kotlin Pair.
 */
package co.solvaza.library.objects

import androidx.annotation.Keep

@Keep
data class MyPair<T, R>(
        var first: T,
        var second: R
) {
    fun <X, Y> toPair(): Pair<X, Y> {
        return Pair(first as X, second as Y)
    }
}
