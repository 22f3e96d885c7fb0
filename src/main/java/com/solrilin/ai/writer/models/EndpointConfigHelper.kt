/*
 * Maps a key to an endpoint and works out how many characters a user may enter for it. Each public
 * limit method asks EndpointExtConfigHelper for the premium or non-premium limit. It passes as
 * fallback the endpoint's characterLimit from AppRemoteConfig.endpointConfigs, which itself falls
 * back to a hard-coded number.
 */
package com.solrilin.ai.writer.models

import unnamed.AppRemoteConfig

object EndpointConfigHelper {

    /**
     * Matches on key only, and null or unknown text yields WRITING: "email_composer" gives EMAIL,
     * but "email" gives WRITING.
     */
    fun getEndpoint(text: String?): Endpoint {
        return Endpoint.values().firstOrNull { it.key == text } ?: Endpoint.WRITING
    }

    private fun getEndpointConfig(
        endpoint: Endpoint,
        endpointConfigs: List<EndpointConfig>
    ): EndpointConfig? {
        // The first entry whose name equals the key wins, so later duplicates are ignored.
        return endpointConfigs.firstOrNull { it.name == endpoint.key }
    }

    fun getEndpointConfig(endpoint: Endpoint): EndpointConfig? {
        return getEndpointConfig(endpoint, AppRemoteConfig.endpointConfigs)
    }

    fun characterLimitWriting(isPremium: Boolean): Int {
        // The fallback argument is computed first, so the config list is read even when the
        // extended config supplies the limit.
        return EndpointExtConfigHelper.getLimitCharacter(
            hasPremium = isPremium,
            Endpoint.WRITING,
            characterLimitWriting()
        )
    }

    fun characterLimitRephrase(isPremium: Boolean): Int {
        return EndpointExtConfigHelper.getLimitCharacter(
            hasPremium = isPremium,
            Endpoint.REPHRASE,
            characterLimitRephrase()
        )
    }

    fun characterLimitEmail(isPremium: Boolean): Int {
        return EndpointExtConfigHelper.getLimitCharacter(
            hasPremium = isPremium,
            Endpoint.EMAIL,
            characterLimitEmail()
        )
    }

    fun characterLimitExpandShorten(isPremium: Boolean): Int {
        // Expand and shorten both use EXPAND's limits, and SHORTEN's own entries are not consulted
        // here.
        return EndpointExtConfigHelper.getLimitCharacter(
            hasPremium = isPremium,
            Endpoint.EXPAND,
            characterExpandShorten()
        )
    }

    private fun characterLimitWriting(): Int {
        val endpointConfig = getEndpointConfig(Endpoint.WRITING)
        return endpointConfig?.characterLimit ?: 1000
    }

    private fun characterLimitRephrase(): Int {
        val endpointConfig = getEndpointConfig(Endpoint.REPHRASE)
        return endpointConfig?.characterLimit ?: 2000
    }

    private fun characterLimitEmail(): Int {
        val endpointConfig = getEndpointConfig(Endpoint.EMAIL)
        return endpointConfig?.characterLimit ?: 2000
    }

    private fun characterExpandShorten(): Int {
        val endpointConfig = getEndpointConfig(Endpoint.EXPAND)
        return endpointConfig?.characterLimit ?: 2000
    }

}
