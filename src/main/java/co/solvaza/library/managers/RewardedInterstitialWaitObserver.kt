/*
 * Observes the manager's load-state LiveData until the rewarded interstitial settles. On success
 * it shows the ad and passes on the reward, close and loaded callbacks. On failure it reports
 * false to onAdsLoaded. Other states are ignored and it keeps observing.
 */
package co.solvaza.library.managers

import android.app.Activity
import androidx.lifecycle.Observer
import co.solvaza.library.objects.TypeLoadAds
import com.google.android.gms.ads.rewarded.RewardItem
import unnamed.AdsLoadState

class RewardedInterstitialWaitObserver(
    private val manager: AdsManager,
    private val activity: Activity,
    private val onRewardEarned: (item: RewardItem?, isFullWatched: Boolean) -> Unit,
    private val onAdsRewardClosed: () -> Unit,
    private val onAdsLoaded: ((Boolean) -> Unit)?,
) : Observer<AdsLoadState> {
    override fun onChanged(t: AdsLoadState) {
        if (t.rewardedInterState() == TypeLoadAds.LOAD_SUCCESS) {
            manager.showAdsRewardedInterstitial(
                activity,
                onRewardEarned,
                onAdsRewardClosed,
                onAdsLoaded,
            )
            // Removing the observer in each settled branch means it acts only once: a later
            // success cannot show the ad again, and a later failure cannot report false again.
            manager.adsLoadStateLiveData().removeObserver(this)
        } else if (t.rewardedInterState() == TypeLoadAds.LOAD_FAIL) {
            onAdsLoaded?.invoke(false)
            manager.adsLoadStateLiveData().removeObserver(this)
        }
    }
}
