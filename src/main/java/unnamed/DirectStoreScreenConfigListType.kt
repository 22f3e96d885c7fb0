/*
 * Type token letting Gson build the List<DirectStoreScreenConfig> for directStoreScreenConfigs.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.DirectStoreScreenConfig

class DirectStoreScreenConfigListType : TypeToken<List<DirectStoreScreenConfig>>() {
}
