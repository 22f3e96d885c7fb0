/*
 * Names a function type that takes three arguments and returns R.
 */
package unnamed

typealias ComposeLambda3<A, B, C, R> = (A, B, C) -> R
