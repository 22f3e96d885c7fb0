/*
 * Keeps purchase state, a remote-config flag and other typed values in the app's shared
 * preferences. Every setter goes through storeData, which queues the write on one shared
 * background thread, so a read made right after a set may still return the old value. Reads run at
 * once on the caller's thread, either through the reified get helper or through getData, and give
 * back the caller's default when nothing usable is stored.
 */
package co.solvaza.library.managers

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.getPrefs
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import unnamed.PurchaseData

class BaseSharePreference(
    val context: Context
) {
    /**
     * Public keys, so callers can pass them to storeData or getData directly.
     */
    val appPurchasedKey = "IS_APP_PURCHASED"
    val remoteConfigLoadedKey = "IS_REMOTE_CONFIG_LOADED"
    private val paymentTimeKey = "PAYMENT_TIME"
    private val periodOfSubKey = "PERIOD_OF_SUB"
    val purchaseDataKey = "DATA_PURCHASE"

    /**
     * Any exception while reading or parsing the stored JSON yields a fresh PurchaseData instead.
     */
    fun getPurchaseData(): PurchaseData {
        return try {
            val gson = Gson()
            gson.fromJson(
                context.getPrefs().get(purchaseDataKey, ""),
                object : TypeToken<PurchaseData>() {}.type
            )
        } catch (e: Throwable) {
            PurchaseData()
        }
    }

    fun isAppPurchased(): Boolean {
        return context.getPrefs().get(appPurchasedKey, false)
    }

    fun isRemoteConfigLoaded(): Boolean {
        return context.getPrefs().get(remoteConfigLoadedKey, false)
    }

    fun setAppPurchased(value: Boolean) {
        storeData(appPurchasedKey, value)
    }

    fun setPurchaseData(value: PurchaseData) {
        storeData(purchaseDataKey, value)
    }

    fun setRemoteConfigLoaded(value: Boolean) {
        storeData(remoteConfigLoadedKey, value)
    }

    fun <T> storeData(key: String, value: T) {
        // Each call launches on the single-thread dispatcher, so writes run in call order but
        // after this method returns.
        CoroutineScope(writeDispatcher).launch {
            val editor = context.getPrefs().edit()
            // A value of any type not listed here matches no branch, so the editor is applied with
            // no change.
            when (value) {
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is String -> editor.putString(key, value)
                is Float -> editor.putFloat(key, value)
                is Set<*> -> editor.putStringSet(key, value.castTo<Set<String>>())
            }
            // apply updates the in-memory preferences and writes to disk in the background.
            editor.apply()
        }


    }

    // Reads a value of the reified type; falls back to the default when nothing usable is stored.
    private inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
        val value: Any? = when (T::class) {
            Int::class -> getInt(key, defaultValue as Int)
            Long::class -> getLong(key, defaultValue as Long)
            Boolean::class -> getBoolean(key, defaultValue as Boolean)
            String::class -> getString(key, defaultValue as String)
            Float::class -> getFloat(key, defaultValue as Float)
            // No stored set gives null here, and the line below turns that null into defaultValue.
            Set::class -> getStringSet(key, null)
            else -> defaultValue
        }
        // For a key that holds a Boolean, the stored value is returned; when getString returns
        // null, the default is returned.
        return value?.castTo<T>() ?: defaultValue
    }

    // Reads a value of the default's type; other types give the default.
    fun <T> getData(key: String, defaultValue: T): T {
        val prefs = context.getPrefs()
        val value: Any? = when (defaultValue) {
            is Int -> prefs.getInt(key, defaultValue)
            is Long -> prefs.getLong(key, defaultValue)
            is Boolean -> prefs.getBoolean(key, defaultValue)
            is String -> prefs.getString(key, defaultValue)
            is Float -> prefs.getFloat(key, defaultValue)
            else -> defaultValue
        }
        // A null value from getString falls back to defaultValue here.
        return value.castTo<T>() ?: defaultValue
    }

    companion object {
        // One shared thread so stores are persisted in the order they were made.
        private val writeDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    /**
     * Stores the application context, not the Application object passed in.
     */
    constructor(app: Application) : this(app.applicationContext)
}
