package unnamed

import android.content.Context
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.managers.BaseSharePreference

/**
 * Brings back the chat user of an earlier conversation: the device id with the restore id that
 * FreshChatEvents kept after the first message.
 */
object FreshChatHelper2 {
    fun restoreUser(context: Context, preference: BaseSharePreference, helper: FreshChatHelper) {
        val restoreId = preference.context.getPrefs().getString(FreshChatEvents.RESTORE_ID_KEY, null)
        helper.freshchat.identifyUser(InstallReferrer.getId(context) ?: "", restoreId)
    }
}
