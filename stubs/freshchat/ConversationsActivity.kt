// Part of the Freshchat stand-in (see Freshchat.kt): the conversations screen. A title, the messages
// sent so far in this screen, a text field and a Send button; sending adds the message to the list
// and raises the SDK's message-sent event.
package com.freshchat.consumer.sdk

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

class ConversationsActivity : Activity() {
    lateinit var input: EditText
        private set
    lateinit var sendButton: Button
        private set
    private lateinit var messages: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tags = intent.getStringArrayListExtra(EXTRA_TAGS).orEmpty()
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(this).apply { text = intent.getStringExtra(EXTRA_TITLE).orEmpty(); textSize = 20f })
        messages = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(messages, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        input = EditText(this)
        root.addView(input)
        sendButton = Button(this).apply {
            text = "Send"
            setOnClickListener {
                val message = input.text.toString().trim()
                if (message.isNotEmpty()) {
                    messages.addView(TextView(this@ConversationsActivity).apply { text = message })
                    input.setText("")
                    Freshchat.getInstance(this@ConversationsActivity).onMessageSent(tags)
                }
            }
        }
        root.addView(sendButton)
        setContentView(root)
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_TAGS = "tags"
    }
}
