/*
 * Holds the fallback JSON strings, one function per remote-config key. Each call returns a fresh
 * literal and keeps no state, so a caller can parse the result the same way it parses a fetched
 * value.
 */
package unnamed

/**
 * Bundled JSON for the remote-config keys whose getters fall back to it when no value is set.
 */
object DefaultRemoteConfigJson {
    /**
     * A single object holding the suffix button's title and an action string, which is
     * direct_store here.
     */
    fun extendButtonConfig(): String = """{"suffixButtonTitle": "Upgrade to Pro", "action": "direct_store"}"""

    /**
     * trimIndent strips the shared leading indentation and the blank first and last lines, so the
     * string starts at the opening bracket. Of the two packs, only the second loops its video.
     */
    fun onboardingExtendConfig(): String = """
        [
          {"pack": "pack1", "isLoopVideo": false},
          {"pack": "pack2", "isLoopVideo": true}
        ]
    """.trimIndent()

    /**
     * Rewarded ads are shown by default, and the two counts are plain JSON numbers.
     */
    fun dailyRewardedAdsConfig(): String = """{"isDisplayRewardedAds": true, "dailyReward": 3, "freeUsage": 2}"""

    /**
     * Five named groups, each holding a list of prompt strings. A group may hold a single prompt.
     */
    fun promptTemplateConfig(): String = """
        [
          {"name": "writing", "prompts": [
            "Write an essay on causes of global warming",
            "Write an essay about the history of human evolution",
            "Write a short story about a lighthouse keeper"
          ]},
          {"name": "email_composer", "prompts": [
            "Ask my boss for a pay raise",
            "Thank a colleague for their help on the project"
          ]},
          {"name": "rephrase", "prompts": [
            "I would like to request a day off today because I am sick"
          ]},
          {"name": "expand", "prompts": [
            "The earth is getting hotter each day"
          ]},
          {"name": "shorten", "prompts": [
            "Farmers are adopting new technologies to cope with climate change"
          ]}
        ]
    """.trimIndent()
}
