package unnamed

import com.google.android.gms.ads.ResponseInfo

/** The AdMob manager's entry points. */
interface IAdsManager {
    fun initAds()
    fun canRequestAds(): Boolean
}

/** The AppLovin MAX manager's entry points. */
interface AdsNetwork {
    fun isPrivacyOptionsRequired(): Boolean
    fun startAds()
    fun canRequestAds(): Boolean
}

/** What the library's application asks of the app's ads once the first load is done. */
interface AdsManager {
    fun canRequestAds(): Boolean
    fun showAd()
}

/** Full-screen ad show and close. */
interface AdEventListener {
    fun onShowed()
    fun onClosed()
}

/** Ad click callback type; no member is called. */
interface AdCallback

/** The mediation adapter that served the ad, "" when none is named. */
val ResponseInfo.adNetworkClassName: String
    get() = mediationAdapterClassName ?: ""
