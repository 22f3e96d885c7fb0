/*
 * Holds the splash screen until remote config is ready, then starts the subclass's destination and
 * finishes. If preferences already report the config as loaded, it leaves at once. Otherwise a
 * 5-second timer races a ReadyEvent from RxBus, and whichever comes first navigates.
 * isWaitingTimeout stops the event path from launching a second destination after the timer has
 * fired.
 */
package co.solvaza.library.views.base

import android.content.Intent
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.logDebug
import co.solvaza.library.extension.logError
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.RxBus
import io.reactivex.rxjava3.disposables.CompositeDisposable
import unnamed.ReadyEvent
import unnamed.ResultConsumer
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as Schedulers
import java.util.Timer
import java.util.TimerTask

abstract class BaseSplashActivity<T : ViewBinding>(clazz: Class<T>) : CommonBaseActivity<T>(clazz) {
    private var timer: Timer? = null
    private val sharePreference by lazy {
        BaseSharePreference(this)
    }
    private var isWaitingTimeout = false

    /**
     * The timer fires on its own thread, so the action is posted to the UI thread. Any earlier
     * timer is cancelled first so only one stays pending.
     */
    private fun initTimer(action: () -> Unit, delay: Long) {
        stopTimer()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread(action)
            }
        }, delay)
    }

    private fun stopTimer() {
        timer?.cancel()
        timer?.purge()
        timer = null
    }

    fun getWaitingTimeout() = 5000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (sharePreference.isRemoteConfigLoaded()) {
            startActivity(getDestinationIntent())
            stopTimer()
            finish()
        } else {
            // Move on anyway once the waiting time runs out
            initTimer({
                try {
                    isWaitingTimeout = true
                    startActivity(getDestinationIntent())
                    finish()
                } catch (e: Exception) {
                    logError(e)
                }
            }, getWaitingTimeout())

            val bus = RxBus
            // Creates this screen's subscription container on first use and reuses it afterwards.
            if (bus.tracking[viewUUID] == null) {
                bus.tracking[viewUUID] = CompositeDisposable()
            }
            logDebug("Rxbus, New event listener: $viewUUID")
            bus.tracking[viewUUID]?.add(
                bus.publisher.ofType(ReadyEvent::class.java)
                    .observeOn(Schedulers.mainThread())
                    .subscribe(ResultConsumer<ReadyEvent> {
                        try {
                            // Both paths run on the main thread, so this flag reliably shows
                            // whether the timeout has already navigated.
                            if (!isWaitingTimeout) {
                                startActivity(getDestinationIntent())
                                stopTimer()
                                finish()
                            }
                        } catch (e: Exception) {
                            logError(e)
                        }
                    })
            )
        }
    }

    override fun onDestroy() {
        // Cancels a pending timeout so it cannot start the destination after the screen is gone.
        stopTimer()
        super.onDestroy()
    }

    abstract override fun setupView(savedInstanceState: Bundle?)

    abstract fun getDestinationIntent(): Intent
}
