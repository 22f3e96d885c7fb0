/*
 * Listens for chat SDK broadcasts and acts once on the user's first sent message. Each broadcast's
 * extras are turned into a Freshchat event. When it is a message-sent event and the stored
 * preference flag is still false, the flag is written true and then the first-message handler
 * runs. Later sends see the flag set and do nothing.
 */
package com.solrilin.ai.writer.ui.setting

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.solvaza.library.managers.BaseSharePreference
import com.freshchat.consumer.sdk.Freshchat
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import unnamed.KoinComponent
import org.koin.core.component.inject
import unnamed.FreshChatEvents
import unnamed.FreshChatHelper
import unnamed.SharedPrefWriter

class FreshChatReceiver : BroadcastReceiver() {

    // Resolved from Koin eagerly when the receiver is created
    private val sharePreference: BaseSharePreference = object : KoinComponent {
        val instance: BaseSharePreference by inject()
    }.instance
    private val freshChatHelper: FreshChatHelper = object : KoinComponent {
        val instance: FreshChatHelper by inject()
    }.instance

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, missing extras or a bundle that yields no event all end here without any
        // effect.
        intent?.extras?.let { extras ->
            Freshchat.getEventFromBundle(extras)?.let {
                val key = SharedPreferenceKey.BOOL_SENT_FIRST_MESSAGE_FRESH_CHAT
                val isSentFirstTimeMessage = key.getBoolean(sharePreference)
                if (it.eventName.name == "FCEventMessageSent" && !isSentFirstTimeMessage) {
                    SharedPrefWriter.putValue(sharePreference, key, true)
                    FreshChatEvents.onFirstMessageSent(context, sharePreference, freshChatHelper)
                }
            }
        }
    }
}
