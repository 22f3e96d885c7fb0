/*
 * Extension helpers that read AdsConfigs values and replace missing ones with defaults.
 */
package com.solrilin.ai.writer.models

import co.solvaza.library.managers.MultiAdsManager.AdsType

fun AdsConfigs.adsThresholdMap(): Map<String, Int> {
    // A null threshold block yields an empty map, not the defaults below.
    return this.interstitialAdsThreshold?.adsThresholdMap() ?: mutableMapOf()
}

fun AdsItem.adsType(): AdsType {
    // Unknown or null types fall back to ADMOB.
    return when (adsType) {
        "ADMOB" -> AdsType.ADMOB
        "ADMAX" -> AdsType.ADMAX
        else -> AdsType.ADMOB
    }
}


fun AdsConfigs.getAdsDefault(): AdsItem? {
    // A null isDefault counts as not default; a null list gives null.
    return ads?.firstOrNull { it.isDefault == true }
}

fun InterstitialAds.toMillis(event: EventInterstitialAds): Int? {
    return when (event) {
        EventInterstitialAds.LAUNCH_SCREEN -> afterOpenLaunchScreen
        EventInterstitialAds.REPHRASE_SCREEN -> afterOpenRephraseScreen
        EventInterstitialAds.EMAIL_SCREEN -> afterOpenEmailScreen
        EventInterstitialAds.EXPAND_SHORTEN_SCREEN -> afterOpenExpandShortenScreen
        EventInterstitialAds.WRITING_SCREEN -> afterOpenWritingScreen
        // Quota-limit events always use 0 instead of a configured value.
        EventInterstitialAds.QUOTA_LIMIT -> 0
    }
}

fun InterstitialAdsThreshold.adsThresholdMap(): Map<String, Int> {
    return mutableMapOf(
        AdsConfigsHelper.QUOTA_LIMIT_TYPE to (screenSwitch ?: 3),
        "appClick" to (appClick ?: 5)
    )
}
