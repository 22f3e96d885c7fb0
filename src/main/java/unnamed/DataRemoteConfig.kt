/*
 * Holds the fallback endpoint list as one JSON array literal, with each entry's model, API
 * version, limits and prompt template.
 */
package unnamed

/**
 * Bundled endpoint list, one entry per Endpoint key. The prompts put each parameter on a line of
 * its own; CompletionParamBuilder fills the placeholders.
 */
object DataRemoteConfig {
    /**
     * In a raw string, \n stays a backslash followed by n, which the JSON parser then reads as a
     * newline escape; the leading newline and indentation count as JSON whitespace. Placeholder
     * styles differ: writing uses %topic%-style markers, while the others use bare words such as
     * tone_input or level_modification, so whatever fills them must match each entry's own names.
     */
    const val DEFAULT_ENDPOINT_CONFIGS = """
        [
          {"name": "writing", "endpointName": "writing", "model": "gpt-4o-mini", "version": 2,
           "character_limit": 1000, "max_tokens": 1000,
           "prompt": "Write a text.\nTopic: %topic%\nTone: %tone%\nLength: %length%\nTechnique: %technique%"},
          {"name": "rephrase", "endpointName": "rephrase", "model": "gpt-4o-mini", "version": 2,
           "character_limit": 2000, "max_tokens": 1000,
           "prompt": "Rephrase the user's text.\nTone: tone_input"},
          {"name": "email_composer", "endpointName": "email_composer", "model": "gpt-4o-mini", "version": 2,
           "character_limit": 2000, "max_tokens": 1000,
           "prompt": "Write an email.\nReceiver: receiver_input\nTone: tone_input\nContent: content_input"},
          {"name": "expand", "endpointName": "expand", "model": "gpt-4o-mini", "version": 2,
           "character_limit": 2000, "max_tokens": 1000,
           "prompt": "Expand the user's text to about level_modification words.\nTone: tone_input"},
          {"name": "shorten", "endpointName": "shorten", "model": "gpt-4o-mini", "version": 2,
           "character_limit": 2000, "max_tokens": 1000,
           "prompt": "Shorten the user's text to about level_modification words.\nTone: tone_input"}
        ]
    """
}
