package unnamed

/**
 * The ads an application can hand to the library's reload loop.
 */
interface AdsManager {
    fun canRequestAds(): Boolean
    fun showAd()
}
