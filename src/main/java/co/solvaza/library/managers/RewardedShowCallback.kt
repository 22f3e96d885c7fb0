/*
 * Handles the full-screen events of a shown rewarded interstitial ad. A dismissal only runs
 * onDismissed. A failed show reports false to onFailed, clears the stored rewarded interstitial
 * and restarts loading. A successful show also clears it and restarts loading, so the next ad
 * starts loading while this one is on screen.
 */
package co.solvaza.library.managers

import co.solvaza.library.extension.printLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class RewardedShowCallback(
    private val onDismissed: (() -> Unit)?,
    private val onFailed: ((Boolean) -> Unit)?,
    private val manager: AdsManager
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        "On RewardedAds Closed".printLog()
        onDismissed?.invoke()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        // The failure is reported before the stored ad is cleared and a reload begins.
        onFailed?.invoke(false)
        "OnRewardedAds Failed to show".printLog()
        manager.updateRewardedInterstitialAd(null)
        manager.initAdsRewardedInterstitial(onFailed)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        "OnRewardedAds showed".printLog()
        // The ad is cleared as soon as it shows, so it is not offered again while the replacement
        // loads.
        manager.updateRewardedInterstitialAd(null)
        manager.initAdsRewardedInterstitial(onFailed)
    }
}
