package unnamed

import co.solvaza.library.managers.StringListTypeToken
import co.solvaza.library.objects.MyPair
import com.google.gson.Gson

/**
 * The library's own remote-config keys with their defaults. Each pair is one instance:
 * RemoteConfigManager writes the fetched value into its second.
 */
object RemoteConfigKeys {
    private val trackingConfig = MyPair<String, Any>("trackingConfig", "")
    private val forceUpdate = MyPair<String, Any>("forceUpdate", "")
    private val additionalConfig = MyPair<String, Any>("additionalConfig", "")
    private val binaryEncryption = MyPair<String, Any>("binaryEncryption", "")
    private val saveUserIdEnabled = MyPair<String, Any>("saveUserIdEnabled", false)
    private val revenueThreshold = MyPair<String, Any>("revenueThreshold", 0.01)
    private val billingAutoShow = MyPair<String, Any>("billingAutoShow", false)
    private val securityConfig = MyPair<String, Any>("securityConfig", "")
    private val subscriptionSkus = MyPair<String, Any>("subscriptionSkus", "")

    fun trackingConfig() = trackingConfig
    fun forceUpdate() = forceUpdate
    fun additionalConfig() = additionalConfig
    fun binaryEncryption() = binaryEncryption
    fun saveUserIdEnabled() = saveUserIdEnabled
    fun revenueThreshold() = revenueThreshold
    fun billingAutoShow() = billingAutoShow
    fun securityConfig() = securityConfig
    fun subscriptionSkus() = subscriptionSkus

    object ListParser {
        // A JSON array of ids; anything else gives an empty list.
        fun parse(s: String): List<String> = try {
            Gson().fromJson<List<String>>(s, StringListTypeToken().type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
