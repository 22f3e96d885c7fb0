/*
 * Top-level lazy and lazyOf functions that forward directly to the Kotlin standard library
 * versions.
 */
package unnamed

import kotlin.LazyThreadSafetyMode

public fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = kotlin.lazy(mode, initializer)

public fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

public fun <T> lazyOf(value: T): Lazy<T> = kotlin.lazyOf(value)
