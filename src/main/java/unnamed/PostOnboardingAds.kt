package unnamed

import android.app.Activity
import com.solrilin.ai.writer.bases.AdsController
import com.solrilin.ai.writer.models.EventInterstitialAds

/**
 * The interstitial shown when onboarding returns to the splash screen.
 */
object PostOnboardingAds {
    /** Only an explicit true in the ads config enables interstitials. */
    fun isEnabled(): Boolean = AppRemoteConfig.adsConfigs?.interstitialAds?.isEnable == true

    /**
     * Shows the interstitial through the application's AdsController; onDone runs once: when it closes,
     * when a requested ad fails to load, or at once when none is shown. adsHost is the screen it shows
     * over (the splash screen).
     */
    fun show(activity: Activity, adsHost: AdsHost, onDone: () -> Unit) {
        var done = false
        val finish = { if (!done) { done = true; onDone() } }
        val shown = (activity.application as? AdsController)?.showInterstitialAds(
            activity,
            EventInterstitialAds.LAUNCH_SCREEN.name,
            object : AdEventListener {
                override fun onShowed() {}
                override fun onClosed() = finish()
            }
        ) ?: false
        if (!shown) finish()
    }
}
