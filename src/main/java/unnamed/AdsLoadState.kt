package unnamed

import co.solvaza.library.objects.TypeLoadAds
import java.util.concurrent.atomic.AtomicBoolean

/** Load state of each ad format, posted through a LiveData by the managers. */
class AdsLoadState {
    private val initialized = AtomicBoolean(false)
    private var interstitial = TypeLoadAds.START
    private var openApp = TypeLoadAds.START
    private var reward = TypeLoadAds.START
    private var rewardedInter = TypeLoadAds.START
    private var banner = TypeLoadAds.START

    fun initialized(): AtomicBoolean = initialized

    fun interstitialState(): TypeLoadAds = interstitial
    fun setInterstitialState(state: TypeLoadAds) { interstitial = state }

    fun openAppState(): TypeLoadAds = openApp
    fun setOpenAppState(state: TypeLoadAds) { openApp = state }

    fun rewardState(): TypeLoadAds = reward
    fun setRewardState(state: TypeLoadAds) { reward = state }

    fun rewardedInterState(): TypeLoadAds = rewardedInter
    fun setRewardedInterState(state: TypeLoadAds) { rewardedInter = state }

    fun bannerState(): TypeLoadAds = banner
    fun setBannerState(state: TypeLoadAds) { banner = state }
}
