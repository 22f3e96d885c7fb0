/*
 * Handles the full-screen events of a shown rewarded ad. On dismissal it runs onDismissed, clears
 * the stored rewarded ad and loads a new one. On a failed show it reports false to onFailed,
 * clears the ad and restarts loading with onFailed as the callback. A successful show is only
 * logged.
 */
package co.solvaza.library.managers

import co.solvaza.library.extension.printLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedDismissCallback(
    private val onDismissed: (() -> Unit)?,
    private val manager: AdsManager,
    private val onFailed: ((Boolean) -> Unit)?,
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        "On RewardedAds Closed".printLog()
        onDismissed?.invoke()
        manager.updateRewardedAd(null)
        manager.loadRewardedAds()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        // The caller hears of the failure before the stored ad is cleared and loading restarts.
        onFailed?.invoke(false)
        "OnRewardedAds Failed to show".printLog()
        manager.updateRewardedAd(null)
        manager.initAdsRewards(onFailed)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        "OnRewardedAds showed".printLog()
    }
}
