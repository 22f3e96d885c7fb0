/*
 * Checks that applyRemoteConfigDefaults feeds the AppRemoteConfig getters, and that bad or missing
 * values give fallbacks. The first test reads the bundled XML defaults through each getter. The
 * second loads those defaults, then overwrites single pairs with malformed or partial JSON before
 * reading them. The getters parse the stored strings whenever they are called.
 */
package com.solrilin.ai.writer.logic

import android.app.Application
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.EndpointExtConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppRemoteConfig
import unnamed.ServerConfig

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigDefaultsTest {
    @Test
    fun defaultsFileFeedsTheGetters() {
        val defaults = applyRemoteConfigDefaults(RuntimeEnvironment.getApplication())
        // Every key in the defaults XML must be one of AppRemoteConfig's pairs; pairs that have no
        // XML key read as empty.
        assertTrue(AppRemoteConfig.allConfigPairs.map { it.first }.containsAll(defaults.keys))

        assertEquals("http://127.0.0.1:8765/", ServerConfig.baseUrl())
        // The endpoint configs are listed in the same order as Endpoint's values.
        assertEquals(Endpoint.values().map { it.key }, AppRemoteConfig.endpointConfigs.map { it.name })
        assertEquals(listOf(50, 100, 200), AppRemoteConfig.expandShortenLevelModifications.map { it.expandNumberWord })
        assertEquals(2, AppRemoteConfig.getDailyFreeUsageLimit())
        assertEquals(16, AppRemoteConfig.historyPageSize)
        assertEquals(30_000L, AppRemoteConfig.durationInterstitialAdsMillis)
        assertTrue(AppRemoteConfig.isNeedShowConsent())
        // empty values fall back to the bundled JSON
        assertEquals("Upgrade to Pro", AppRemoteConfig.extendButtonConfig?.suffixButtonTitle)
        assertEquals(5, AppRemoteConfig.iapItems.size)
        assertEquals(1000, EndpointConfigHelper.characterLimitWriting(false))
    }

    @Test
    fun malformedOrMissingValuesFallBack() {
        applyRemoteConfigDefaults(RuntimeEnvironment.getApplication())
        // JSON that fails to parse gives an empty list, and an empty JWT pair gives null, which
        // also switches the base URL to its fallback.
        AppRemoteConfig.endpointConfigPair.second = "not json"
        AppRemoteConfig.jwtParamPair.second = ""
        AppRemoteConfig.outputNumber.second = "abc"
        // A daily config without dailyFreeUsageNumber still gives a limit of 2.
        AppRemoteConfig.dailyFreeUsageConfigPair.second = "{\"isDailyReset\": true}"
        AppRemoteConfig.endpointExtConfigPair.second =
            "[{\"name\": \"rephrase\", \"character_limit_premium\": 5000, \"character_limit_not_premium\": 300}]"

        assertEquals(emptyList<Any>(), AppRemoteConfig.endpointConfigs)
        assertNull(AppRemoteConfig.jwtParam)
        assertEquals("http://localhost/", ServerConfig.baseUrl())
        assertEquals(16, AppRemoteConfig.historyPageSize)
        assertEquals(2, AppRemoteConfig.getDailyFreeUsageLimit())
        // The extension list names only rephrase, so rephrase takes its own limits of 5000 and 300
        // while email falls back to 2000.
        assertEquals(5000, EndpointExtConfigHelper.getLimitCharacter(true, Endpoint.REPHRASE))
        assertEquals(300, EndpointConfigHelper.characterLimitRephrase(false))
        assertEquals(2000, EndpointConfigHelper.characterLimitEmail(false))
    }
}
