/*
 * Type token keeping the element type for onboardingExtendConfigs' list.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.solrilin.ai.writer.models.OnboardingExtendConfig

class OnboardingExtendConfigListType : TypeToken<List<OnboardingExtendConfig>>() {
}
