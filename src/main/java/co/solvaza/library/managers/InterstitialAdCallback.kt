/*
 * Handles the full-screen events of a shown interstitial ad and forwards them to the AdsManager
 * and its listener. A click goes to the manager. A dismissal notifies the listener and then starts
 * loading a replacement with the same callback. A failed show clears the stored ad, starts a
 * reload and records the error details as a crash-reporting key. A successful show notifies the
 * listener and clears the stored ad.
 */
package co.solvaza.library.managers

import co.solvaza.library.extension.printLog
import co.solvaza.library.extension.setCrashlyticsKey
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class InterstitialAdCallback(
    private val manager: AdsManager,
    private val callback: (Boolean) -> Unit
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        manager.handleAdClicked()
        super.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        "On InterstitialAds closed".printLog()
        manager.interstitialAdListener()?.onClosed()
        manager.initInterstitialAds(callback)
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        "Failed to show interstitial ads".printLog()
        // The ad is cleared before the reload starts, so a show attempt made in the meantime finds
        // no ad that has already failed.
        manager.updateInterstitialAd(null)
        manager.initInterstitialAds(callback)
        // Puts the message, domain, code, cause, the full error and the ads id into one string for
        // later diagnosis.
        val errorMessage = "mess = ${adError.message} -" +
                "domain = ${adError.domain} - " +
                "code = ${adError.code} - " +
                "cause = ${adError.cause?.toString()}- " +
                "error = $adError - " +
                "adsId = ${manager.interstitialAdsId()}"
        setCrashlyticsKey("InterstitialAds_onAdFailedToShowFullScreenContent", errorMessage)
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        "On InterstitialAds showed".printLog()
        manager.interstitialAdListener()?.onShowed()
        manager.updateInterstitialAd(null)
    }
}
