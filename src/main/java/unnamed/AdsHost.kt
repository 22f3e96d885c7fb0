package unnamed

import android.view.View
import android.view.ViewGroup
import com.solrilin.ai.writer.models.EventInterstitialAds

/** The ads an activity offers its fragments; each forwards to the application's AdsController. */
interface AdsHost {
    fun showAdsRewards(onFailed: () -> Unit, onSuccess: () -> Unit) {}

    fun showInterstitialAdsWithView(view: View?, event: EventInterstitialAds?) {}

    fun showOpenAppAds(
        onAdsShowing: ((Boolean) -> Unit)? = null,
        onAdsDismiss: (() -> Unit)? = null,
        onAdsLoaded: ((Boolean) -> Unit)? = null
    ): Boolean?

    fun displayBannerAds(viewGroup: ViewGroup?, onHideOrShow: (Boolean) -> Unit) {}
}
