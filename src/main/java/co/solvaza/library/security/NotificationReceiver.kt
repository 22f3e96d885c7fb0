/*
 * Handles broadcasts carrying a "type" string extra by cancelling the notification with id
 * AppConstants.minItems and then running the BaseApplication billing step matching that PopupEnum
 * value.
 */
package co.solvaza.library.security

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.solvaza.library.objects.PopupEnum
import co.solvaza.library.views.BaseApplication
import unnamed.AppConstants

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val application = BaseApplication.instance
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(AppConstants.minItems)
        // If the extra is missing, the method returns after the cancel. A string that names no
        // PopupEnum constant makes valueOf throw IllegalArgumentException.
        when (PopupEnum.valueOf(intent?.getStringExtra("type")?:return)) {
            // CONNECT rebuilds the billing manager itself, while PRODUCT, PURCHASE, VERIFY and
            // VERIFY_FAIL only re-query through the existing one.
            PopupEnum.CONNECT -> {
                application.restartBillingManager()
            }
            PopupEnum.PRODUCT -> {
                application.billingManager.queryAllSkuDetails()
            }
            PopupEnum.PURCHASE -> {
                application.billingManager.queryAllPurchases()
            }
            PopupEnum.TRIAL -> {
                // The subscription screen is started from the application context, not from an
                // activity.
                application.startActivity(application.billingManager.buildSubscriptionIntent(null))
            }
            PopupEnum.VERIFY -> {
                application.billingManager.queryAllPurchases()
            }
            PopupEnum.VERIFY_FAIL -> {
                application.billingManager.queryAllPurchases()
            }
            else -> {}
        }
    }
}
