/*
 * Looks up an endpoint's premium or non-premium character limit in
 * AppRemoteConfig.endpointExtConfigs. It returns the caller's default when no entry matches, when
 * the chosen limit is null, or when reading throws.
 */
package com.solrilin.ai.writer.models

import android.text.TextUtils

import unnamed.AppRemoteConfig

object EndpointExtConfigHelper {

    fun getLimitCharacter(
        hasPremium: Boolean,
        endpoint: Endpoint,
        defaultValue: Int = 2500
    ): Int {
        return try {
            val endpointExtConfig = getItemEndPointExtConfig(endpoint)
            if (endpointExtConfig != null) {
                if (hasPremium) {
                    endpointExtConfig.characterLimitPremium ?: defaultValue
                } else {
                    endpointExtConfig.characterLimitNotPremium ?: defaultValue
                }
            } else {
                defaultValue
            }
        } catch (e: Exception) {
            // Any exception from the lookup falls back to defaultValue rather than propagating.
            return defaultValue
        }
    }

    private fun getItemEndPointExtConfig(endpoint: Endpoint): EndpointExtConfig? {
        val endpointExtConfigs = AppRemoteConfig.endpointExtConfigs
        for (endpointExtConfig in endpointExtConfigs) {
            // TextUtils.equals treats two nulls as equal, but endpoint.key is non-null, so entries
            // without a name never match; the first match is returned.
            if (TextUtils.equals(endpointExtConfig.name, endpoint.key)) {
                return endpointExtConfig
            }
        }
        return null
    }

}
