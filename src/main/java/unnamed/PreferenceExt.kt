/*
 * get and set pick the SharedPreferences getter or putter that matches the value's runtime type.
 * write and put are aliases of set.
 */
package unnamed

import co.solvaza.library.extension.getPrefs
import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.preference.SharedPreferenceKey

/**
 * App preferences keyed by SharedPreferenceKey, stored under the key's name. Writes reach the
 * in-memory preferences at once, so a read right after sees them.
 */
@Suppress("UNCHECKED_CAST")
fun <T> BaseSharePreference.get(key: SharedPreferenceKey, default: T): T {
    val prefs = context.getPrefs()
    // A missing key returns default without calling a getter. The type of default chooses the
    // getter, so a default of 0 reads an Int and 0L reads a Long.
    if (!prefs.contains(key.name)) return default
    // A default of any other type comes back unchanged even when the key is stored. A stored value
    // whose type differs from the default's makes the typed getter throw ClassCastException.
    return when (default) {
        is Int -> prefs.getInt(key.name, default)
        is Long -> prefs.getLong(key.name, default)
        is Boolean -> prefs.getBoolean(key.name, default)
        is Float -> prefs.getFloat(key.name, default)
        is String -> prefs.getString(key.name, default)
        else -> default
    } as T
}

fun <T> BaseSharePreference.set(key: SharedPreferenceKey, value: T) {
    val editor = context.getPrefs().edit()
    // Any other value is stored as its toString text, which get reads back only with a String
    // default. A null value clears the key.
    when (value) {
        is Int -> editor.putInt(key.name, value)
        is Long -> editor.putLong(key.name, value)
        is Boolean -> editor.putBoolean(key.name, value)
        is Float -> editor.putFloat(key.name, value)
        is String -> editor.putString(key.name, value)
        else -> editor.putString(key.name, value?.toString())
    }
    // apply updates memory at once and writes to disk in the background.
    editor.apply()
}

fun BaseSharePreference.write(key: SharedPreferenceKey, value: String) = set(key, value)

fun <T> BaseSharePreference.put(key: SharedPreferenceKey, value: T) = set(key, value)
