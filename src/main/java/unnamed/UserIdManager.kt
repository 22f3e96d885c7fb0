/*
 * Gives the user id stored in the preferences. When that id is missing or empty, it takes the id
 * from InstallReferrer instead and stores it for later calls.
 */
package unnamed

import android.content.Context
import co.solvaza.library.extension.getPrefs
import io.reactivex.rxjava3.core.Observable

/**
 * The user id: this device's id, kept in the preferences once read.
 */
object UserIdManager {
    private const val USER_ID_KEY = "USER_ID"

    fun getUserId(context: Context): String? = context.getPrefs().getString(USER_ID_KEY, null)

    fun observeUserId(context: Context): Observable<String> = Observable.fromCallable {
        // An empty stored id counts as absent. orEmpty keeps the callable from returning null,
        // which fromCallable would turn into an error.
        getUserId(context)?.takeIf { it.isNotEmpty() } ?: InstallReferrer.getId(context).orEmpty().also {
            // An empty id is emitted but not stored, so the next call asks InstallReferrer again.
            if (it.isNotEmpty()) context.getPrefs().edit().putString(USER_ID_KEY, it).apply()
        }
    }
}
