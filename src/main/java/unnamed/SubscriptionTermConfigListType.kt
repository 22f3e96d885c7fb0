/*
 * Type token keeping the element type when getSubscriptionTermConfigs parses.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.SubscriptionTermConfig

class SubscriptionTermConfigListType : TypeToken<List<SubscriptionTermConfig>>() {
}
