/*
 * Passes on the extend button config from AppRemoteConfig; null when it is absent.
 */
package unnamed

import com.solrilin.ai.writer.models.ExtendButtonConfig

object RemoteConfigs {
    fun getExtendButtonConfig(): ExtendButtonConfig? = AppRemoteConfig.extendButtonConfig
}
