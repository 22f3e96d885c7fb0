/*
 * Contract for showing an app-open ad, given the running state that triggers it.
 */
package unnamed

import com.solrilin.ai.writer.bases.StateRunning

interface AppOpenAdsDisplayer {
    fun displayAppOpenAds(from: StateRunning)
}
