package unnamed

import android.content.Context
import android.content.Intent
import com.solrilin.ai.writer.models.OnboardingPack
import com.solrilin.ai.writer.ui.onboarding.Onboarding1Activity
import com.solrilin.ai.writer.ui.onboarding.Onboarding2Activity

/**
 * The onboarding screen of the remote config's pack: PACK1 the pages, PACK2 the prompt demo.
 */
object OnboardingIntentFactory {
    fun getManageActivityIntent(context: Context): Intent =
        when (AppRemoteConfig.getOnboardingPack()) {
            OnboardingPack.PACK1 -> Intent(context, Onboarding1Activity::class.java)
            OnboardingPack.PACK2 -> Intent(context, Onboarding2Activity::class.java)
        }
}
