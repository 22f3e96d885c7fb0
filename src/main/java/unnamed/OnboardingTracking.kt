package unnamed

import co.solvaza.library.managers.EventLogger

/**
 * Analytics of Onboarding2Activity, sent through the library's EventLogger.
 */
object OnboardingTracking {
    private fun send(name: String, key: String, value: String) =
        EventLogger.log(AnalyticsEvent(name, mapOf(key to value)))

    /** Whole seconds from the screen's start to Get started or Skip. */
    fun logEnd(seconds: String) = send("onboarding_end", "seconds", seconds)

    /** A button tapped: an ObEngagementLogAction value. */
    fun logEngageAction(action: String) = send("onboarding_engage", "action", action)

    /** The prompt generated: an ObEngagementLogPrompt value. */
    fun logEngagePrompt(prompt: String) = send("onboarding_engage_prompt", "prompt", prompt)
}
