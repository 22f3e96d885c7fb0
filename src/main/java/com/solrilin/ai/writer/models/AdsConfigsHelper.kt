/*
 * Holds the threshold-map key shared with adsThresholdMap.
 */
package com.solrilin.ai.writer.models

object AdsConfigsHelper {
    const val QUOTA_LIMIT_TYPE = "screenSwitch"
}
