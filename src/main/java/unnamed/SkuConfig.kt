package unnamed

import co.solvaza.library.objects.MyPair

/**
 * The remote-config key that holds the store's products, with its value.
 */
object SkuConfig {
    fun productMapping(): MyPair<String, Any> = AppRemoteConfig.itemStoreConfigPair
}
