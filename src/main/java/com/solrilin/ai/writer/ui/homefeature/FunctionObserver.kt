package com.solrilin.ai.writer.ui.homefeature

import androidx.lifecycle.Observer
import unnamed.FunctionDelegateHolder
import kotlin.jvm.functions.Function1

class FunctionObserver<T>(private val function: Function1<T?, Unit>) :
    Observer<T?>, FunctionDelegateHolder {
    override fun onChanged(value: T?) {
        function.invoke(value)
    }

    override val functionDelegate: Function<*>
        get() = function

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        // Any Observer that also holds a delegate can match, not only FunctionObserver.
        if (other is Observer<*> && other is FunctionDelegateHolder) {
            return functionDelegate == other.functionDelegate
        }

        return false
    }

    /**
     * The hash follows the delegate, so wrappers that compare equal also hash equal.
     */
    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
