package unnamed

import android.app.Application
import com.freshchat.consumer.sdk.ConversationOptions
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig

/**
 * The customer-service chat: starts Freshchat with the app's id, key and domain, and opens the
 * conversations filtered to the given tags.
 */
class FreshChatHelper(
    private val app: Application,
    appId: String,
    appKey: String,
    domain: String,
) {
    val freshchat: Freshchat = Freshchat.getInstance(app).apply {
        init(FreshchatConfig(appId, appKey).setDomain(domain))
    }

    fun openConversations(title: String, tags: ArrayList<String>) {
        Freshchat.showConversations(app, ConversationOptions().filterByTags(tags, title))
    }
}
