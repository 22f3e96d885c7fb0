/*
 * The ad network behind an ad: AdMob or MAX.
 */
package co.solvaza.library.objects

enum class TypeAdsSupplier {
    ADMOB, MAX
}
