/*
 * Adds chat-SDK support to fragments built on DetailAnimBaseFragment. A receiver for the SDK's
 * event action stays registered from onCreate to onDestroy. startFreshChat opens a conversation,
 * first restoring the chat user only when a stored flag says a first message was already sent.
 */
package com.solrilin.ai.writer.ui.setting

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.getPrefs
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.DetailAnimBaseFragment
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import org.koin.android.ext.android.inject
import unnamed.FreshChatHelper
import unnamed.FreshChatHelper2

abstract class SettingFragmentBaseFragment<VB : ViewBinding>(clazz: Class<VB>) :
    DetailAnimBaseFragment<VB>(clazz) {

    private val chatManager by inject<FreshChatHelper>()
    private val freshChatReceiver by lazy { FreshChatReceiver() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listens on the application-wide LocalBroadcastManager for the chat SDK's event action.
        // The same lazily created receiver instance is unregistered in onDestroy.
        val filter = IntentFilter("com.freshchat.consumer.sdk.FreshchatEvents")
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).registerReceiver(freshChatReceiver, filter)
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the application-wide
        // manager keeps no reference to this fragment's receiver after it is destroyed.
        LocalBroadcastManager.getInstance(MainApplication.getInstance()).unregisterReceiver(freshChatReceiver)
        super.onDestroy()
    }

    /**
     * abstract override makes setupView abstract again, so each subclass must supply its own
     * implementation.
     */
    abstract override fun setupView(savedInstanceState: Bundle?)

    fun startFreshChat(context: Context) {
        val title = "${context.getString(R.string.app_name)}"
        val tag = context.getString(R.string.fresh_chat_topic)
        val freshChatManager = chatManager
        val preference = fetchPreference()
        // Stored flag, falls back to false when it cannot be read
        var sentFirstMessage = false
        // Any exception while reading preferences leaves the flag false, so the conversation opens
        // without restoring the user.
        try {
            val prefs = preference.context.getPrefs()
            val value: Any = prefs.getBoolean(SharedPreferenceKey.BOOL_SENT_FIRST_MESSAGE_FRESH_CHAT.name, false)
            value.castTo<Boolean>()?.let { sentFirstMessage = it }
        } catch (_: Exception) {
        }
        if (sentFirstMessage) {
            FreshChatHelper2.restoreUser(
                context, fetchPreference(), chatManager
            )
        }
        // Opens conversations titled with the app name, passing a one-element tag list that holds
        // the configured topic.
        freshChatManager.openConversations(title, arrayListOf(tag))
    }

    companion object {
        const val SUPPORT_EMAIL = "support@app.example"
    }
}
