package unnamed

import com.solrilin.ai.writer.models.APIVersion
import com.solrilin.ai.writer.models.CompletionMessageParam
import com.solrilin.ai.writer.models.CompletionParam
import com.solrilin.ai.writer.models.EndpointConfig
import com.solrilin.ai.writer.models.Message
import com.solrilin.ai.writer.models.Role

/**
 * The prompt as the user's own message: it already holds the user's input.
 */
fun createMessageParam(param: CompletionParam): CompletionMessageParam = CompletionMessageParam(
    model = param.model,
    messages = listOf(Message(Role.USER.value, param.prompt)),
    user = null,
)

/**
 * The prompt as the system's instruction, followed by the user's input.
 */
fun createMessageParamWithInput(param: CompletionParam, input: String?): CompletionMessageParam = CompletionMessageParam(
    model = param.model,
    messages = listOf(Message(Role.SYSTEM.value, param.prompt), Message(Role.USER.value, input ?: "")),
    user = null,
)

fun EndpointConfig.getVersion(): APIVersion? = APIVersion.values().firstOrNull { it.version == version }
