/*
 * Delivers each value set through setValue or postValue to observers at most once. A shared
 * pending flag is raised on each set, and the wrapped observer clears it when it delivers the
 * value. The Next variants store a value with the flag lowered, so nobody is notified.
 */
package co.solvaza.library.objects

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Forward a change only once, and only if it was set as pending
        super.observe(owner) { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    override fun postValue(value: T?) {
        pending.set(true)
        super.postValue(value)
    }

    @MainThread
    fun postValueNext(value: T?) {
        // Lowering the flag first also drops any earlier value still waiting for delivery.
        pending.set(false)
        super.postValue(value)
    }

    @MainThread
    fun call() {
        // Goes through the overridden setValue, so observers get one null notification.
        value = null
    }

    @MainThread
    override fun setValue(t: T?) {
        pending.set(true)
        super.setValue(t)
    }

    @MainThread
    fun setValueNext(t: T?) {
        pending.set(false)
        super.setValue(t)
    }

    companion object {
        private const val TAG = "SingleLiveEvent"
    }
}
