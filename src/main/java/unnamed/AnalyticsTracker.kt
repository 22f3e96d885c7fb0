package unnamed

import co.solvaza.library.managers.EventLogger
import com.solrilin.ai.writer.models.Endpoint

/**
 * Screen events, sent like EventTracker's.
 */
object AnalyticsTracker {
    fun trackPromptTemplateSelected(endpoint: Endpoint) =
        EventLogger.log(AnalyticsEvent("prompt_template_${endpoint.featureValue}", emptyMap()))

    fun onSettingScreenShown() = EventLogger.log(AnalyticsEvent("setting_screen_shown", emptyMap()))
}
