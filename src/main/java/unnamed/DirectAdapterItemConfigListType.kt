/*
 * Type token keeping the element type when getDirectAdapterItemConfigs parses lists.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.DirectAdapterItemConfig

class DirectAdapterItemConfigListType : TypeToken<List<DirectAdapterItemConfig>>() {
}
