/*
 * Merges XML defaults with each pair's own default and registers them, then runs fetchAndActivate
 * once those are set. When the fetch fails and retry is true, the whole call is repeated once with
 * retry off. After that, each pair's value is overwritten with the active value, converted to the
 * type of its original default. A LOAD_SUCCESS or LOAD_DEFAULT status is posted and the callback
 * runs.
 */
package co.solvaza.library.managers

import co.solvaza.library.objects.MyPair
import co.solvaza.library.objects.RemoteConfigStatus
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.DefaultsXmlParser
import unnamed.RemoteConfigHolder

/**
 * Sets the remote-config defaults (the XML and each key's own default), fetches and activates,
 * then writes every key's value back into its pair, typed like its default.
 */
object RemoteConfigManager {
    fun fetchRemoteConfig(
        remoteConfig: FirebaseRemoteConfig,
        keys: List<MyPair<String, Any>>,
        defaultsXml: Int?,
        retry: Boolean,
        callback: (loadFromPreviousVersion: Boolean, configUpdated: Boolean, fetchSuccess: Boolean) -> Unit
    ) {
        // A null resource id skips XML parsing and leaves only the pairs' own defaults.
        val xmlDefaults = defaultsXml?.let {
            DefaultsXmlParser.getDefaultsFromXml(FirebaseApp.getInstance().applicationContext, it)
        } ?: emptyMap()
        val defaults = HashMap<String, Any>(xmlDefaults)
        // XML values win: a key found both in the XML and among the pairs keeps the XML default.
        keys.forEach { if (it.first !in defaults) defaults[it.first] = it.second }
        // The types are captured before the pairs are overwritten, so readValue still sees each
        // original default. If a key appears twice, associate keeps the last pair's default.
        val types = keys.associate { it.first to it.second }

        remoteConfig.setDefaultsAsync(defaults).continueWithTask { remoteConfig.fetchAndActivate() }
            .addOnCompleteListener { task ->
                val fetchSuccess = task.isSuccessful
                // task.result is read only after a success, because reading the result of a failed
                // task throws. A true result means newly fetched values were activated.
                val configUpdated = fetchSuccess && task.result == true
                // The nested call passes retry false, so a second failure falls through and writes
                // the defaults or the cached active values.
                if (!fetchSuccess && retry) {
                    fetchRemoteConfig(remoteConfig, keys, defaultsXml, false, callback)
                    return@addOnCompleteListener
                }
                keys.forEach { it.second = readValue(remoteConfig, it.first, types[it.first]) }
                RemoteConfigHolder.remoteConfigStatus.postValue(
                    if (fetchSuccess) RemoteConfigStatus.LOAD_SUCCESS else RemoteConfigStatus.LOAD_DEFAULT
                )
                // Success with nothing newly activated gives (true, false, true). New values give
                // (false, true, true), and a failure gives (false, false, false).
                callback(fetchSuccess && !configUpdated, configUpdated, fetchSuccess)
            }
    }

    private fun readValue(remoteConfig: FirebaseRemoteConfig, key: String, default: Any?): Any {
        val value = remoteConfig.getValue(key)
        // Int and Long are checked before Number, so a default of 3 reads as asLong().toInt(). A
        // 2.5 default goes to asDouble, and any non-number or non-Boolean default reads as a
        // string.
        return when (default) {
            is Boolean -> value.asBoolean()
            is Int -> value.asLong().toInt()
            is Long -> value.asLong()
            is Number -> value.asDouble()
            else -> value.asString()
        }
    }
}
