/*
 * Ad formats the library tells apart, one constant per format.
 */
package co.solvaza.library.objects

enum class TypeAds {
    INTER, OPEN, REWARD, REWARD_INTERSTITIAL, BANNER
}
