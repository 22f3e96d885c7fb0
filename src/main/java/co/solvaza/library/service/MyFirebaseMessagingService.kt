/*
 * Turns incoming FCM messages into one NotificationHelper.showNotification call and rebroadcasts
 * refreshed tokens only within this app's package. Data-map values are read first, with
 * "Notification" as the fallback title and body, and the whole map is serialized to JSON. A
 * notification payload, when present, then overwrites those values and has its image downloaded
 * synchronously through downloadBitmap.
 */
package co.solvaza.library.service

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import unnamed.NotificationHelper

/**
 * Receives FCM messages and passes them on to be shown as notifications.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
        /**
         * Action of the token broadcast; PARAM_TOKEN is the extra key that carries the token.
         */
        private const val NEW_TOKEN = "new_token"
        private const val PARAM_TOKEN = "param_token"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var msgBody: String? = null
        var msgTitle: String? = null
        var imageUrl: String? = null
        var onclickAction: String? = null
        var dataJson: String? = null
        var bitmap: Bitmap? = null

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            msgTitle = if (remoteMessage.data.containsKey("title")) {
                remoteMessage.data["title"]
            } else {
                "Notification"
            }
            msgBody = if (remoteMessage.data.containsKey("body")) {
                remoteMessage.data["body"]
            } else {
                "Notification"
            }

            onclickAction = if (remoteMessage.data.containsKey("click_action")) {
                remoteMessage.data["click_action"]
            } else {
                null
            }
            // The JSON keeps every data key, title, body and click_action included; dataJson stays
            // null when the data map is empty.
            dataJson = Gson().toJson(remoteMessage.data)
        }


        // Check if message contains a notification payload.

        remoteMessage.notification?.let { notification ->
            msgTitle = notification.title
            // These assignments run even for null fields, so a notification payload without a body
            // replaces a data-supplied body with null.
            msgBody = notification.body
            onclickAction = notification.clickAction
            imageUrl = notification.imageUrl?.toString()
            // The download blocks the calling thread, so showNotification waits for it to finish.
            bitmap = downloadBitmap(imageUrl)
        }

        NotificationHelper.showNotification(msgTitle, msgBody, onclickAction, dataJson, bitmap)

    }

    /**
     * Broadcasts the refreshed FCM registration token.
     */
    override fun onNewToken(token: String) {
        Intent(NEW_TOKEN).also {
            it.putExtra(PARAM_TOKEN, token)
            it.setPackage(packageName)
            sendBroadcast(it)
        }
    }

    fun downloadBitmap(imageUrl: String?): Bitmap? {
        var bitmap: Bitmap?
        try {
            //Open a connection to that URL.
            val ucon = URL(imageUrl).openConnection() as HttpURLConnection
            // The inner finally disconnects on success and on decode failure. The outer catch
            // turns any exception, including one from a null or malformed URL, into a null bitmap.
            try {
                ucon.doInput = true
                ucon.connect()
                // decodeStream returns null for bytes it cannot decode, so a non-image response
                // also yields null.
                bitmap = ucon.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                ucon.disconnect()
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "Error in getting notification image: " + e.localizedMessage)
            bitmap = null
        }
        return bitmap
    }
}
