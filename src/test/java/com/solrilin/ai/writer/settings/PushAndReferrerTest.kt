/*
 * Exercises two services under LibraryTestApplication. The first is MyFirebaseMessagingService
 * turning a data-only message into a posted notification whose tap intent carries that data as
 * JSON. The second is InstallReferrerTracker, which must read the install referrer once per
 * install. The referrer test installs the store package, registers its referrer service with the
 * bind action, and binds that component to a local binder, so the tracker's bind reaches calls the
 * test counts. A second tracker, made after the first has stored its result, must neither query
 * the service nor report a referrer.
 */
package com.solrilin.ai.writer.settings

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.service.MyFirebaseMessagingService
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.solrilin.ai.writer.library.LibraryTestApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.InstallReferrerTracker

@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryTestApplication::class)
class PushAndReferrerTest {
    /**
     * Read per use, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aDataMessagePostsANotification() {
        // create() runs onCreate first, as the system would; the test then calls onMessageReceived
        // directly.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The message carries only data entries and no notification payload, so the title and body
        // asserted below must come from the data map.
        service.onMessageReceived(
            RemoteMessage.Builder("app@fcm.example").addData("title", "New tones").addData("body", "Try them now").build()
        )

        // The shadow keeps every notification posted in this test, so a count of one means this
        // single message posted a single notification.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, notifications.size)
        assertEquals("New tones", notifications[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Try them now", notifications[0].extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the Intent inside the PendingIntent a tap on the notification would fire.
        val tap = shadowOf(notifications[0].contentIntent).savedIntent
        // Gson reads the JSON object into a map; both values are strings, so it compares equal to
        // the map below only if the extra holds exactly those two entries.
        val data = Gson().fromJson(tap.getStringExtra("data"), Map::class.java)
        assertEquals(mapOf("title" to "New tones", "body" to "Try them now"), data)
    }

    @Test
    fun theInstallReferrerIsReadOncePerInstall() {
        // a Play Store whose referrer service answers; Robolectric has none
        var reads = 0
        val referrerService = object : IGetInstallReferrerService.Stub() {
            // Each call counts itself and answers with the same referrer under the
            // install_referrer key.
            override fun c(request: Bundle): Bundle {
                reads++
                return Bundle().apply { putString("install_referrer", "utm_source=google-play&utm_medium=organic") }
            }
        }
        val component = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // The store package must exist in the package manager before a bind to its service can be
        // resolved.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            @Suppress("DEPRECATION")
            versionCode = 80837300
        })
        // The service and its action filter let a bind intent with that action resolve to this
        // component.
        shadowOf(app.packageManager).addServiceIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForService(
            component, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
        )
        // A bind to this component then connects in-process to referrerService's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, referrerService)

        val referrers = mutableListOf<String>()
        // The callback appends each referrer the tracker reports.
        InstallReferrerTracker(app, FirebaseAnalytics.getInstance(app)) { referrers += it }.fetchInstallReferrer()
        // Connection callbacks are posted to the main looper, so the read and the report happen
        // only here.
        idle()
        assertEquals(listOf("utm_source=google-play&utm_medium=organic"), referrers)

        // the next launch of the same install
        val end = System.currentTimeMillis() + 5000
        // Polls the real clock, not the looper, for up to five seconds until PREF_REFERRAL_INFO
        // exists, so the second tracker starts only after the first stored its result; if the key
        // never appears, the loop ends and the counts below decide.
        while (!app.getPrefs().contains("PREF_REFERRAL_INFO") && System.currentTimeMillis() < end) Thread.sleep(10)
        InstallReferrerTracker(app, FirebaseAnalytics.getInstance(app)) { referrers += it }.fetchInstallReferrer()
        idle()
        // One read across both trackers shows the second one found the stored key and did not
        // query the service.
        assertEquals(1, reads)
        // The second tracker reported nothing either.
        assertEquals(1, referrers.size)
    }
}
