/*
 * Collects optional user inputs and an endpoint config through chained setters, then turns them
 * into a request. The config's name picks an Endpoint, and that endpoint's branch fills the
 * placeholders in the config prompt with the stored inputs. buildCompletionMessageParam wraps the
 * filled prompt and model, adding contentInput separately for endpoints other than writing and
 * email. toHistory copies the same inputs into a History row. Setters may run in any order, but
 * only values set before a build are used, and a missing config falls back to a blank prompt and
 * the default model.
 */
package com.solrilin.ai.writer.models

import unnamed.AppRemoteConfig
import unnamed.createMessageParam
import unnamed.createMessageParamWithInput
import unnamed.getVersion

class CompletionParamBuilder {

    /**
     * A null input is inserted as an empty string when the prompt is filled.
     */
    private var contentInput: String? = null
    private var receiverInput: String? = null
    private var toneInput: String? = null
    private var emailContentInput: String? = null
    private var config: EndpointConfig? = null

    private var writingTechnique: String? = null
    private var writingLength: String? = null
    private var levelModification: String? = null

    /**
     * Replacement is literal and hits every occurrence: writing templates use %...% markers, while
     * the other templates use bare names, three of which share tone_input.
     */
    companion object {
        private const val PROMPT_EXPAND_SHORTEN_LEVEL_PARAM = "level_modification"
        private const val PROMPT_EXPAND_SHORTEN_TONE_PARAM = "tone_input"
        private const val PROMPT_REPHRASE_TONE_PARAM = "tone_input"
        private const val PROMPT_EMAIL_TONE_PARAM = "tone_input"
        private const val PROMPT_EMAIL_RECEIVER_INPUT_PARAM = "receiver_input"
        private const val PROMPT_EMAIL_CONTENT_INPUT_PARAM = "content_input"
        private const val PROMPT_WRITING_TOPIC_PARAM = "%topic%"
        private const val PROMPT_WRITING_TONE_PARAM = "%tone%"
        private const val PROMPT_WRITING_LENGTH_PARAM = "%length%"
        private const val PROMPT_WRITING_TECHNIQUE_PARAM = "%technique%"
    }

    /**
     * Each setter stores the value as given, null included, and returns this so calls chain; a
     * later call overwrites an earlier one.
     */
    fun addEndPointConfig(config: EndpointConfig?) = apply {
        this.config = config
    }

    fun addWritingTechnique(value: String?) = apply {
        this.writingTechnique = value
    }

    fun addWritingLength(value: String?) = apply {
        this.writingLength = value
    }

    fun addToneInput(toneInput: String?) = apply {
        this.toneInput = toneInput
    }

    fun addEmailContentInput(emailContentInput: String?) = apply {
        this.emailContentInput = emailContentInput
    }

    fun addLevelModification(type: String?) = apply {
        this.levelModification = type
    }

    fun addReceiverInput(receiverInput: String?) = apply {
        this.receiverInput = receiverInput
    }

    fun addContentInput(contentInput: String?) = apply {
        this.contentInput = contentInput
    }

    /**
     * Falls back to API_V2 when there is no config or it gives no version.
     */
    fun getVersion(): APIVersion = config?.getVersion() ?: APIVersion.API_V2

    fun getEndpoint() = EndpointConfigHelper.getEndpoint(config?.name)

    /**
     * Without a config, the writing endpoint's key is used.
     */
    fun toEndpoint() = config?.endpoint() ?: Endpoint.WRITING.key

    private fun buildCompletionParam(): CompletionParam {
        val endpoint = EndpointConfigHelper.getEndpoint(config?.name)
        val prompt = config?.prompt ?: ""

        // This when is an expression, so it must cover every endpoint; a new endpoint value needs
        // its own branch here.
        val promptGenerated = when (endpoint) {
            // Example: the prompt "Write on %topic% in a %tone% tone" with contentInput "cats" and
            // no tone gives "Write on cats in a  tone".
            Endpoint.WRITING -> prompt.replace(PROMPT_WRITING_TOPIC_PARAM, contentInput ?: "")
                .replace(PROMPT_WRITING_TONE_PARAM, toneInput ?: "")
                .replace(PROMPT_WRITING_LENGTH_PARAM, writingLength ?: "")
                .replace(PROMPT_WRITING_TECHNIQUE_PARAM, writingTechnique ?: "")
            Endpoint.EMAIL -> {
                prompt.replace(PROMPT_EMAIL_RECEIVER_INPUT_PARAM, receiverInput ?: "")
                    .replace(PROMPT_EMAIL_TONE_PARAM, toneInput ?: "")
                    .replace(PROMPT_EMAIL_CONTENT_INPUT_PARAM, emailContentInput ?: "")

            }
            Endpoint.REPHRASE -> prompt.replace(PROMPT_REPHRASE_TONE_PARAM, toneInput ?: "")
            Endpoint.EXPAND -> {
                // Finds the first remote-config entry whose title equals levelModification; no
                // match or a null level inserts an empty string.
                val levelNumber =
                    AppRemoteConfig.instance.expandShortenLevelModifications.firstOrNull { it.title == levelModification }?.expandNumberWord

                prompt.replace(
                    PROMPT_EXPAND_SHORTEN_LEVEL_PARAM, "${levelNumber ?: ""}"
                ).replace(
                    PROMPT_EXPAND_SHORTEN_TONE_PARAM, toneInput ?: ""
                )
            }
            Endpoint.SHORTEN -> {
                val levelNumber =
                    AppRemoteConfig.instance.expandShortenLevelModifications.firstOrNull { it.title == levelModification }?.shortenNumberWord

                prompt.replace(
                    PROMPT_EXPAND_SHORTEN_LEVEL_PARAM, "${levelNumber ?: ""}"
                ).replace(
                    PROMPT_EXPAND_SHORTEN_TONE_PARAM, toneInput ?: ""
                )
            }
        }

        // Used only when the config has no model.
        val model = config?.model ?: "text-davinci-003"
        return CompletionParam(
            model = model, promptGenerated
        )
    }

    fun buildCompletionMessageParam(): CompletionMessageParam {
        val endpoint = EndpointConfigHelper.getEndpoint(config?.name)
        // Writing and email prompts already contain the user input; other endpoints send it separately
        return when (endpoint) {
            Endpoint.WRITING -> createMessageParam(buildCompletionParam())
            Endpoint.EMAIL -> createMessageParam(buildCompletionParam())
            else -> createMessageParamWithInput(
                buildCompletionParam(),
                contentInput
            )
        }
    }

    /**
     * A new entry (id 0 lets Room number it). Writing technique, length and level are not kept in
     * the history.
     */
    fun toHistory(resultOutput: String): History {
        // paragraphInput takes contentInput, and the contentInput column takes emailContentInput.
        return History(
            id = 0,
            paragraphInput = contentInput,
            toneInput = toneInput,
            receiverInput = receiverInput,
            contentInput = emailContentInput,
            resultOutput = resultOutput,
            action = this.config?.name
        )
    }
}
