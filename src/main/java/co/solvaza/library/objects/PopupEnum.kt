package co.solvaza.library.objects

/**
 * Billing warnings; the name travels in the notification intent to NotificationReceiver.
 */
enum class PopupEnum {
    CONNECT, PRODUCT, PURCHASE, TRIAL, VERIFY, VERIFY_FAIL
}
