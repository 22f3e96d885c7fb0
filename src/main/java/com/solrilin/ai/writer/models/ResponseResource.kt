/*
 * Models a response as success with a value, failure with a throwable, loading, or a default
 * starting state; the helpers read it without a when.
 */
package com.solrilin.ai.writer.models

sealed class ResponseResource<out T>{

    data class Success<T>(val value: T): ResponseResource<T>()
    data class Fail(val error: Throwable): ResponseResource<Nothing>()
    object Loading: ResponseResource<Nothing>()
    object ResponseResourceDefault: ResponseResource<Nothing>()

    inline fun getThrowableOrNull(): Throwable? {
        return (this as? Fail)?.error
    }

    /**
     * Returns null for every state but Success, so a Success holding null looks like no value.
     */
    inline fun getValueOrNull(): T? {
        return (this as? Success<T>)?.value
    }

    inline val isLoading: Boolean get() {
        return this is Loading
    }
}
