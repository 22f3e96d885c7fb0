package com.solrilin.ai.writer.utils

import co.solvaza.library.managers.BaseSharePreference
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import unnamed.KoinComponent
import unnamed.KoinLazyMode
import unnamed.KoinScopeComponent
import unnamed.get
import unnamed.set

object PrepsHelper : KoinComponent {
    /**
     * Resolved the first time preference is used, not when the object is created.
     */
    private val preferenceLazy: Lazy<BaseSharePreference> = lazy(KoinLazyMode.defaultLazyMode()) {
        val component: KoinComponent = PrepsHelper
        val scope = if (component is KoinScopeComponent) {
            component.scope
        } else {
            component.getKoin().scopeRegistry.rootScope
        }
        scope.get<BaseSharePreference>(BaseSharePreference::class, null, null)
    }
    val preference: BaseSharePreference by preferenceLazy

    /**
     * Returns the stored error count and saves it incremented by one.
     */
    fun incrementErrorCount(): Int {
        // A missing key reads as 0, so the first call returns 0 and stores 1.
        val current = preference.get(SharedPreferenceKey.INT_COUNT_OTHER_MESSAGE_ERROR, 0)
        preference.set(SharedPreferenceKey.INT_COUNT_OTHER_MESSAGE_ERROR, current + 1)
        return current
    }

    /**
     * Returns `true` while the first-free-use flag is still set and clears it;
     * returns `false` once it has been cleared.
     */
    fun consumeFirstFreeUse(): Boolean {
        // A missing flag counts as set, so the first call on fresh storage returns true.
        val isFirst = preference.get(SharedPreferenceKey.BOOL_IS_FIRST_GET_FREE_USED, true)
        if (isFirst) {
            // The flag is written only on that first call. Later calls read it and skip the write.
            preference.set(SharedPreferenceKey.BOOL_IS_FIRST_GET_FREE_USED, false)
        }
        return isFirst
    }
}
