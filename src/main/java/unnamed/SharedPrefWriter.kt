package unnamed

import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.preference.SharedPreferenceKey

/**
 * Writes an app preference under its key at once, so a read right after sees it.
 */
object SharedPrefWriter {
    fun putValue(preference: BaseSharePreference, key: SharedPreferenceKey, value: Any) {
        preference.set(key, value)
    }
}
