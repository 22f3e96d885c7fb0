package co.solvaza.library.managers

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import unnamed.ViewUuidProvider

/**
 * Event bus of the app; each screen keeps its subscriptions under its UUID until it unregisters.
 */
object RxBus {
    private val lastUUID = AtomicInteger(0)

    val newUUID: Int
        get() = lastUUID.incrementAndGet()

    val tracking: MutableMap<Int, CompositeDisposable> = ConcurrentHashMap()

    val publisher: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = publisher.onNext(event)

    fun unRegister(owner: ViewUuidProvider) {
        tracking.remove(owner.viewUUID)?.dispose()
    }
}
