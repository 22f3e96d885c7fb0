/*
 * Builds and posts one notification per call from a push message's fields. It shows a big picture
 * when a bitmap is given and expandable text otherwise. The pending intent and the notification
 * share an id taken from the clock. The channel is created just before posting on Android 8 and
 * later.
 */
package unnamed

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import co.solvaza.library.views.BaseApplication

/**
 * Shows a push message as a notification. A tap starts the message's click action in this app, or
 * the app's launcher screen when it has none, with the message data as JSON in the extra "data".
 */
object NotificationHelper {
    /**
     * Every notification goes to this one channel; creating it again with the same id does not add
     * a second channel.
     */
    private const val CHANNEL_ID = "notification_push"
    /**
     * Public so the opened screen can read the JSON under the same key.
     */
    const val EXTRA_DATA = "data"

    fun showNotification(title: String?, body: String?, clickAction: String?, dataJson: String?, bitmap: Bitmap?) {
        val app = BaseApplication.instance
        // A click action is kept to this package. With none, the launcher intent is used, or a
        // bare package intent when the package manager returns no launcher intent.
        val intent = (if (clickAction != null) Intent(clickAction).setPackage(app.packageName)
        else app.packageManager.getLaunchIntentForPackage(app.packageName) ?: Intent().setPackage(app.packageName))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(EXTRA_DATA, dataJson)
        // The millisecond clock cut to Int serves as both the request code and the notification
        // id, so messages posted at different times neither replace each other nor share a pending
        // intent.
        val notificationId = System.currentTimeMillis().toInt()
        // FLAG_UPDATE_CURRENT refreshes the extras when the request code matches, and
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            app, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(app, CHANNEL_ID).apply {
            setSmallIcon(app.iconNotification())
            setContentTitle(title)
            setContentText(body)
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            if (bitmap != null) {
                setLargeIcon(bitmap)
                setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            } else {
                // Without a picture, the body can expand beyond one line.
                setStyle(NotificationCompat.BigTextStyle().bigText(body))
            }
        }
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        notificationManager.notify(notificationId, builder.build())
    }
}
