package co.solvaza.library.managers

import java.util.Locale
import unnamed.ResultConsumer

/**
 * Casts each result to String, so T must be String at runtime or accept throws ClassCastException.
 */
class KeywordMatchConsumer<T : Any>(
    private val keywords: List<String>,
    private val manager: AdsManager,
    private val callback: (Boolean) -> Unit,
) : ResultConsumer<T> {
    /**
     * Keywords must be stored all lowercase or all uppercase; a mixed-case entry never matches.
     */
    fun checkKeyword(key: String) {
        // Matches the key in either its lower case or upper case form
        if (keywords.contains(key.lowercase()) || keywords.contains(key.uppercase())) {
            manager.updateKeywordMatched(true)
            manager.onKeywordMatched(callback)
        }
    }

    override fun accept(t: T) {
        checkKeyword(t as String)
    }
}
