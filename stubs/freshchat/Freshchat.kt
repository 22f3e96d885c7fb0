// Stand-in for the Freshchat customer-chat SDK (com.freshchat.consumer.sdk), which no registry here
// serves. Only the members the app calls. No Freshworks server is reached: init keeps the app id,
// key and domain; showConversations opens ConversationsActivity, a plain local chat screen; each
// message sent there raises the SDK's local broadcast (FRESHCHAT_EVENTS, event FCEventMessageSent),
// and the first one gives the user a restore id, as the SDK does once a conversation exists.
package com.freshchat.consumer.sdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.UUID

class FreshchatConfig(val appId: String, val appKey: String) {
    var domain: String? = null
        private set

    fun setDomain(domain: String): FreshchatConfig = apply { this.domain = domain }
}

class ConversationOptions {
    var tags: List<String> = emptyList()
        private set
    var filteredViewTitle: String? = null
        private set

    fun filterByTags(tags: List<String>, filteredViewTitle: String?): ConversationOptions = apply {
        this.tags = tags
        this.filteredViewTitle = filteredViewTitle
    }
}

class FreshchatUser internal constructor(
    val externalId: String?,
    val restoreId: String?,
)

class Event(val eventName: EventName, val properties: Map<String, String>) {
    enum class EventName { FCEventMessageSent }
}

class Freshchat private constructor(private val context: Context) {
    var config: FreshchatConfig? = null
        private set
    private var externalId: String? = null
    private var restoreId: String? = null

    val user: FreshchatUser get() = FreshchatUser(externalId, restoreId)

    fun init(config: FreshchatConfig) {
        this.config = config
    }

    /** Names the user; a restore id from an earlier conversation brings that user back. */
    fun identifyUser(externalId: String, restoreId: String?) {
        this.externalId = externalId
        if (!restoreId.isNullOrEmpty()) this.restoreId = restoreId
    }

    internal fun onMessageSent(tags: List<String>) {
        if (restoreId == null) restoreId = UUID.randomUUID().toString()
        val intent = Intent(FRESHCHAT_EVENTS)
            .putExtra(EXTRA_EVENT_NAME, Event.EventName.FCEventMessageSent.name)
            .putExtra(EXTRA_TAGS, tags.joinToString(","))
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    companion object {
        const val FRESHCHAT_EVENTS = "com.freshchat.consumer.sdk.FreshchatEvents"
        private const val EXTRA_EVENT_NAME = "FRESHCHAT_EVENT_NAME"
        private const val EXTRA_TAGS = "FRESHCHAT_EVENT_TAGS"

        @Volatile
        private var instance: Freshchat? = null

        @JvmStatic
        fun getInstance(context: Context): Freshchat =
            instance ?: synchronized(this) {
                instance ?: Freshchat(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        fun showConversations(context: Context, options: ConversationOptions) {
            val intent = Intent(context, ConversationsActivity::class.java)
                .putExtra(ConversationsActivity.EXTRA_TITLE, options.filteredViewTitle)
                .putStringArrayListExtra(ConversationsActivity.EXTRA_TAGS, ArrayList(options.tags))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** The event a FRESHCHAT_EVENTS broadcast carries; null for any other bundle. */
        @JvmStatic
        fun getEventFromBundle(bundle: Bundle): Event? {
            val name = bundle.getString(EXTRA_EVENT_NAME) ?: return null
            val eventName = Event.EventName.entries.firstOrNull { it.name == name } ?: return null
            val tags = bundle.getString(EXTRA_TAGS).orEmpty()
            return Event(eventName, mapOf("tags" to tags))
        }
    }
}
