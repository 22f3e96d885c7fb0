/*
 * Wraps an optional AdEventListener. When an ad shows, it tracks an analytics event built from the
 * given name and parameters and then forwards the call. When an ad closes, it reloads ads first if
 * reloadOnClose is set and then forwards the call.
 */
package co.solvaza.library.managers

import unnamed.AdEventListener
import unnamed.AnalyticsEvent

class LoggingAdListener(
    private val reloadOnClose: Boolean,
    private val manager: AdsManager,
    private val listener: AdEventListener?,
    private val eventName: String,
    private val eventParams: Map<String, String>,
) : AdEventListener {
    override fun onShowed() {
        LayoutProvider.trackEvent(AnalyticsEvent(eventName, eventParams))
        listener?.onShowed()
    }

    override fun onClosed() {
        if (reloadOnClose) {
            manager.reloadAds()
        }
        listener?.onClosed()
    }
}
