/*
 * Observes the manager's load-state LiveData until the rewarded ad settles. On success it shows
 * the ad with the reward, close and loaded callbacks. On failure it reports false to onAdsLoaded.
 * In either case it then stops observing, and any other state leaves it waiting.
 */
package co.solvaza.library.managers

import android.app.Activity
import androidx.lifecycle.Observer
import co.solvaza.library.objects.TypeLoadAds
import com.google.android.gms.ads.rewarded.RewardItem
import unnamed.AdsLoadState

class RewardedWaitObserver(
    private val manager: AdsManager,
    private val activity: Activity,
    private val onRewardEarned: (item: RewardItem?, isFullWatched: Boolean) -> Unit,
    private val onAdsRewardClosed: () -> Unit,
    private val onAdsLoaded: ((Boolean) -> Unit)?,
) : Observer<AdsLoadState> {
    override fun onChanged(t: AdsLoadState) {
        if (t.rewardState() == TypeLoadAds.LOAD_SUCCESS) {
            manager.showAdsRewards(activity, onRewardEarned, onAdsRewardClosed, onAdsLoaded)
            manager.adsLoadStateLiveData().removeObserver(this)
        } else if (t.rewardState() == TypeLoadAds.LOAD_FAIL) {
            onAdsLoaded?.invoke(false)
            manager.adsLoadStateLiveData().removeObserver(this)
        }
    }
}
