/*
 * Gson type token that extendButtonConfig uses to parse one ExtendButtonConfig.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.ExtendButtonConfig

class ExtendButtonConfigType : TypeToken<ExtendButtonConfig>() {
}
