/*
 * Observes the manager's load-state LiveData until the open-app ad settles. On success it shows
 * the ad with the supplied callbacks. On failure it reports false to onAdsLoaded. In both cases it
 * removes itself, so it acts at most once. Any other state is ignored and observation continues.
 */
package co.solvaza.library.managers

import android.app.Activity
import androidx.lifecycle.Observer
import co.solvaza.library.objects.TypeLoadAds
import unnamed.AdsLoadState

class OpenAppWaitObserver(
    private val manager: AdsManager,
    private val activity: Activity,
    private val onAdsShowing: ((Boolean) -> Unit)?,
    private val onAdsDismiss: () -> Unit,
    private val onAdsLoaded: ((Boolean) -> Unit)?,
) : Observer<AdsLoadState> {
    override fun onChanged(t: AdsLoadState) {
        if (t.openAppState() == TypeLoadAds.LOAD_SUCCESS) {
            manager.showOpenAppAds(activity, onAdsShowing, onAdsDismiss, onAdsLoaded)
            // Removing the observer here stops a later state change from showing the ad a second
            // time.
            manager.adsLoadStateLiveData().removeObserver(this)
        } else if (t.openAppState() == TypeLoadAds.LOAD_FAIL) {
            onAdsLoaded?.invoke(false)
            manager.adsLoadStateLiveData().removeObserver(this)
        }
    }
}
