/*
 * Tracks how many times each quota type has been used against its limit, keeping each state as
 * JSON in shared preferences under the key "QUOTA_" plus the type. States are built at
 * construction from the given list and reloaded from storage, with a saved count kept only if its
 * stored date equals today's date in the type's pattern. consumeQuota checks and increments a
 * count, calling onQuotaReach when the limit is already met. When isQuotaLimit is false no count
 * changes and every call succeeds.
 */
package unnamed

import android.app.Application
import co.solvaza.library.extension.createGson
import co.solvaza.library.extension.formatDate
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.logMessage
import co.solvaza.library.extension.toJson
import co.solvaza.library.managers.BaseSharePreference
import java.util.Calendar

class QuotaManager(
    private val app: Application,
    private var isQuotaLimit: Boolean,
    private val list: List<QuotaInfo>,
    private val onQuotaReach: (type: String) -> Unit,
) {
    private val preferences = BaseSharePreference(app)
    private var quotaStates =
        hashMapOf<String, QuotaState>().also { map ->
            list.forEach { item ->
                map[item.type] = createQuotaState(item)
            }
        }

    /**
     * Unknown types give 0; a limit lowered below the count gives a negative result, e.g. limit 3
     * with count 5 gives -2.
     */
    fun getRemaining(type: String): Int {
        val quotaInfo =
            quotaStates[type]?.info ?: return 0
        return quotaInfo.limit - (quotaStates[type]?.count ?: 0)
    }

    /**
     * The saved count is used only when a pattern is set; otherwise the state stays as
     * QuotaState(info) builds it. For example, with "dd-MM-yyyy" a saved date equal to today keeps
     * its count, while any other date starts again from 0.
     */
    fun createQuotaState(info: QuotaInfo) = QuotaState(info).apply {
        if (info.pattern != null) {
            val prefKey = "QUOTA_${info.type}"
            val json = preferences.context.getPrefs().getString(prefKey, "")?.castTo<String>() ?: ""
            val quotaState = if (json.isEmpty()) null else createGson().fromJson(json, QuotaState::class.java)
            val currentDate = Calendar.getInstance().time.formatDate(info.pattern)
            if (quotaState != null && quotaState.date == currentDate) {
                this.count = quotaState.count
            } else {
                this.count = 0
            }
            this.date = currentDate
        }
    }

    fun consumeQuota(type: String): Boolean {
        fun verifyQuota(): Boolean {
            // A type with no state is not limited and counts nothing.
            val target = quotaStates[type] ?: return true
            return if (target.count >= target.info.limit) {
                onQuotaReach(target.info.type)
                false
            } else {
                // The new count is stored at once, so a later createQuotaState on the same day
                // resumes from it.
                target.count += 1
                "$type - ${target.count}/${target.info.limit}".logMessage()
                val prefKey = "QUOTA_${target.info.type}"
                preferences.storeData(prefKey, target.toJson())
                true
            }
        }

        return if (isQuotaLimit) {
            verifyQuota()
        } else true
    }

    @Suppress("unused")
    fun resetQuota(type: String? = null) {
        // A null or empty type resets every state and stores each one.
        if (type.isNullOrEmpty()) {
            quotaStates.values.forEach {
                it.count = 0
                val prefKey = "QUOTA_${it.info.type}"
                preferences.storeData(prefKey, it.toJson())
            }
        } else {
            val target = quotaStates[type]
            target?.let {
                target.count = 0
                val prefKey = "QUOTA_${target.info.type}"
                preferences.storeData(prefKey, it.toJson())
            }
        }
    }

    fun updateLimit(type: String, limit: Int, pattern: String? = "dd-MM-yyyy") {
        "New Quota Limit, type=$type, limit=$limit".logMessage()
        // For an existing type only the limit changes, so the pattern argument is ignored and the
        // count is kept.
        if (quotaStates[type] != null) {
            quotaStates[type]?.info?.limit = limit
        } else {
            // A new type gets a fresh state that may still pick up a count saved earlier today.
            quotaStates[type] = createQuotaState(
                QuotaInfo(
                    type = type,
                    limit = limit,
                    pattern = pattern
                )
            )
        }
    }
}
