/*
 * Resolves onboarding packs from names and from the remote config, comparing names in lowercase
 * under Locale.ROOT.
 */
package com.solrilin.ai.writer.models

import android.text.TextUtils
import unnamed.AppRemoteConfig
import java.util.Locale

object OnboardingPackHelper {
    fun getOnboardingExtConfig(pack: OnboardingPack): OnboardingExtendConfig? {
        // The first matching entry wins, and the result is null when none matches.
        return AppRemoteConfig.instance.onboardingExtendConfigs.firstOrNull {
            TextUtils.equals(pack.name.lowercase(Locale.ROOT), it.pack?.lowercase(Locale.ROOT))
        }
    }

    fun getPack(name: String?): OnboardingPack {
        return OnboardingPack.entries.find {
            // A null or unknown name such as "pack3" falls back to PACK1, while "Pack2" gives
            // PACK2.
            it.name.lowercase(Locale.ROOT) == (name?.lowercase(Locale.ROOT) ?: "")
        } ?: OnboardingPack.PACK1
    }
}
