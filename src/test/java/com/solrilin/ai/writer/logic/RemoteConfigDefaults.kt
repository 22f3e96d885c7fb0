package com.solrilin.ai.writer.logic

import android.content.Context
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import com.solrilin.ai.writer.R
import unnamed.AppRemoteConfig

/**
 * What Firebase Remote Config gives before any fetch: each AppRemoteConfig pair takes its value
 * from res/xml/remote_config_defaults.xml, and a key without a default reads as "".
 */
fun applyRemoteConfigDefaults(context: Context): Map<String, String> =
    DefaultsXmlParser.getDefaultsFromXml(context, R.xml.remote_config_defaults).also { defaults ->
        AppRemoteConfig.allConfigPairs.forEach { it.second = defaults[it.first] ?: "" }
    }
