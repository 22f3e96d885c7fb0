package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.EndpointConfig

// Define a custom type for the list of endpoint configurations
class EndpointConfigListType : TypeToken<List<EndpointConfig?>?>()
