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
        val application = BaseApplication.getInstance()
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(AppConstants.minItems)
        when (PopupEnum.valueOf(intent?.getStringExtra("type")?:return)) {
            PopupEnum.CONNECT -> {
                application.restartBillingManager()
            }
            PopupEnum.PRODUCT -> {
                application.billingManager.queryProducts()
            }
            PopupEnum.PURCHASE -> {
                application.billingManager.queryPurchases()
            }
            PopupEnum.TRIAL -> {
                application.startActivity(application.billingManager.createTrialIntent(null))
            }
            PopupEnum.VERIFY -> {
                application.billingManager.queryPurchases()
            }
            PopupEnum.VERIFY_FAIL -> {
                application.billingManager.queryPurchases()
            }
            else -> {}
        }
    }
}
