/*
 * Debounces LiveData updates: each call cancels the job held in job.element and launches a new one
 * that waits delayMillis, then copies source's current value into mediator, so only the last call
 * in a burst takes effect.
 */
package co.solvaza.library.extension

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.jvm.internal.Ref

import unnamed.CoroutineContextOwner

internal class DebounceHandler : (Any?) -> Unit  {
    /**
     * All five properties must be assigned before the first invoke, or the lateinit access throws.
     */
    lateinit var job : Ref.ObjectRef<Job?>
    lateinit var scope : CoroutineContextOwner
    var delayMillis : Long = 0L
    lateinit var mediator : MediatorLiveData<Any>
    lateinit var source : LiveData<Any>

    override fun invoke(o: Any?) {
        this.job.element?.cancel()
        this.job.element = CoroutineScope(this.scope.coroutineContext).launch {
            delay(this@DebounceHandler.delayMillis)
            this@DebounceHandler.mediator.setValue(this@DebounceHandler.source.value)
        }
    }
}
