/*
 * Returns the template strings for the current endpoint from remote config.
 */
package com.solrilin.ai.writer.ui.prompt_template

import androidx.lifecycle.ViewModel
import com.solrilin.ai.writer.models.Endpoint
import unnamed.AppRemoteConfig

class PromptTemplateViewModel : ViewModel() {
    var endpoint: Endpoint = Endpoint.WRITING
    fun getPrompt(): List<String> {
        // The first group whose name matches the endpoint key, ignoring case, wins. A missing
        // config, no match or null prompts give an empty list.
        return AppRemoteConfig.promptTemplateConfigs?.firstOrNull {
            (it.name?.equals(endpoint.key, true) == true)
        }?.prompts ?: emptyList()
    }
}
