package unnamed

import android.content.Context
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.managers.BaseSharePreference

/**
 * Chat events the app reacts to. After the first message the chat user has a restore id; it is
 * kept so that FreshChatHelper2 can bring the conversation back later.
 */
object FreshChatEvents {
    const val RESTORE_ID_KEY = "FRESH_CHAT_RESTORE_ID"

    fun onFirstMessageSent(context: Context, preference: BaseSharePreference, helper: FreshChatHelper) {
        val restoreId = helper.freshchat.user.restoreId ?: return
        preference.context.getPrefs().edit().putString(RESTORE_ID_KEY, restoreId).apply()
    }
}
