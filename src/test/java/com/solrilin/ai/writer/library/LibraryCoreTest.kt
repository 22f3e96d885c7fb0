/*
 * Runs the library's base application and activity under Robolectric to check five behaviours:
 * remote-config activation, the first-init gate that waits on billing and remote config, a
 * security result turning into a dialog, the forced-update popup, and bus events reaching only
 * live screens. TestScreen is a bare CommonBaseActivity. It takes its billing manager from
 * LibraryTestApplication, so a test can drive the same status LiveData the screen sees. RxBus
 * subscriptions and the RemoteConfigKeys forced-update value outlive a single test. For that
 * reason setUp disposes the old subscriptions and tearDown clears the value. Posted work, LiveData
 * updates and dialogs only appear after the main looper is idled.
 */
package com.solrilin.ai.writer.library

import com.solrilin.ai.writer.activateRemoteConfig
import com.solrilin.ai.writer.runLooperUntil
import android.Manifest
import android.app.AlertDialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import co.solvaza.library.base.databinding.LoadingViewBinding
import co.solvaza.library.managers.PermissionRequest
import co.solvaza.library.managers.RxBus
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.objects.RemoteConfigStatus
import co.solvaza.library.security.SecurityChecker
import co.solvaza.library.security.SecurityType
import co.solvaza.library.views.base.CommonBaseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import unnamed.AppRemoteConfig
import unnamed.RemoteConfigHolder
import unnamed.RemoteConfigKeys
import unnamed.StatusHolder

/** A screen on the library's base activity. */
class TestScreen : CommonBaseActivity<LoadingViewBinding>(LoadingViewBinding::class.java) {
    /**
     * The manager is a lazy value on the application, so the screen and the test both get the one
     * instance whose statusLiveData the gate test sets.
     */
    override val billingManager get() = (application as LibraryTestApplication).billingManager
    /**
     * The screen needs no views of its own; the inflated loading binding is enough for the base
     * class.
     */
    override fun setupView(savedInstanceState: Bundle?) {}
}

@RunWith(RobolectricTestRunner::class)
@Config(application = LibraryTestApplication::class)
class LibraryCoreTest {
    /**
     * A getter rather than a stored field, because the application is looked up each time it is
     * used.
     */
    private val app get() = RuntimeEnvironment.getApplication() as LibraryTestApplication

    @Before
    fun setUp() {
        // screens of earlier tests are still subscribed
        RxBus.tracking.values.forEach { it.dispose() }
    }

    /**
     * The update-popup test writes a forced-update JSON into a shared object; clearing it stops
     * that popup config from leaking into whatever runs next.
     */
    @After
    fun tearDown() {
        RemoteConfigKeys.forceUpdate().second = ""
    }

    @Test
    fun anActivatedRemoteValueReplacesTheDefaultAndOfflineTheDefaultsStay() {
        // The key is activated directly, so its value can be read although no fetch succeeds.
        activateRemoteConfig(app, mapOf("dailyFreeUsageConfig" to "{\"dailyFreeUsageNumber\": 7}"))
        var fetched: Boolean? = null
        app.reloadRemoteConfig(retry = false) { fetched = it }
        // The reload answers through a callback posted to the main looper; the looper is run until
        // the callback has set fetched.
        runLooperUntil { fetched != null }

        // The fetch reports false and the status stays LOAD_DEFAULT, yet the activated value 7
        // still replaces the default.
        assertEquals(false, fetched)
        assertEquals(RemoteConfigStatus.LOAD_DEFAULT, RemoteConfigHolder.remoteConfigStatus.value)
        assertEquals(7, AppRemoteConfig.dailyFreeUsageConfig?.dailyFreeUsageNumber)
        // a key that nothing activated keeps its XML default
        assertTrue(AppRemoteConfig.jwtParamPair.second.toString().contains("127.0.0.1:8765"))
    }

    @Test
    fun theFirstInitGateTimesOutWithoutBillingAndCompletesWhenBothReport() {
        val first = Robolectric.buildActivity(TestScreen::class.java).setup()
        // Observing forever keeps the LiveData active, so the gate's sources are evaluated even
        // though no lifecycle owner watches it.
        app.liveDataFirstInit.observeForever {}
        // Nothing reports a billing status in this first round, so the gate can only end by timing
        // out, with isComplete still false.
        runLooperUntil(5_000) { app.liveDataFirstInit.value?.isTimedOut == true }
        assertTrue(app.liveDataFirstInit.value!!.isTimedOut)
        assertFalse(app.liveDataFirstInit.value!!.isComplete)
        // The first screen is torn down before a second one starts a fresh gate round.
        first.pause().stop().destroy()

        Robolectric.buildActivity(TestScreen::class.java).setup()
        app.liveDataFirstInit.observeForever {}
        shadowOf(Looper.getMainLooper()).idle()
        // Billing counts as reported only with all three fields set: connected, products loaded
        // and purchases loaded.
        app.billingManager.statusLiveData.value = StatusHolder().apply {
            status = BillingStatus.CONNECTED
            loadingSku = BillingStatus.LOAD_PRODUCT_SUCCESS
            loadingPurchase = BillingStatus.LOAD_PURCHASE_SUCCESS
        }
        // Once remote config also reports success, both inputs are in, so the gate completes and
        // is not marked timed out.
        RemoteConfigHolder.remoteConfigStatus.value = RemoteConfigStatus.LOAD_SUCCESS
        runLooperUntil(2_000) { app.liveDataFirstInit.value?.isComplete == true }
        assertTrue(app.liveDataFirstInit.value!!.isComplete)
        assertFalse(app.liveDataFirstInit.value!!.isTimedOut)
    }

    @Test
    fun aSignatureMatchingNoHashPostsTheConfiguredActionAndTheAppShowsIt() {
        // The checker gets the application's public key, which is empty in the test application,
        // and a config that is enabled with one listed signature and a popup action.
        SecurityChecker(app, app.getPublicKeyOfGoogle()).checkSecurity(
            """{"isEnabled":true,"signatures":["c2lnbmF0dXJl"],"action":"CHECK_EVENT_POPUP_SECURITY","title":"Tampered","message":"Reinstall the app"}"""
        )
        // Idling delivers the posted result to liveDataResultSecurity before it is asserted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SecurityType.CHECK_EVENT_POPUP_SECURITY, app.liveDataResultSecurity.value?.type)

        // The screen is created after the result was posted and still shows it: the title comes
        // from the config JSON, and the dialog cannot be cancelled.
        Robolectric.buildActivity(TestScreen::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Tampered", shadowOf(dialog).title)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun theUpdatePopupShowsOnlyForAVersionInsideTheForcedRange() {
        val activity = Robolectric.buildActivity(TestScreen::class.java).setup().get()
        // Set once the screen is up: a remote-config reload that completes while the looper runs rewrites every key
        RemoteConfigKeys.forceUpdate().second =
            """{"isShowPopup":true,"isForceUpdate":true,"isRequire":true,"type":"from_to","version":5,"endVersion":10}"""

        // Version 12 lies outside the from_to range 5 to 10, so the call returns true and no
        // dialog is built.
        assertTrue(app.showUpdatePopup(activity, 12))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Version 7 lies inside the range, so the call returns false and, once the looper is
        // idled, an update dialog is showing.
        assertFalse(app.showUpdatePopup(activity, 7))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // a required update can't be turned down
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun aScreenGetsItsBusEventsWhileAliveAndNoneAfterItIsDestroyed() {
        // With the permission already granted, the request can be answered true without any system
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(TestScreen::class.java).setup()
        var answers = 0
        // The live screen handles the bus event and calls back with true, so answers goes from 0
        // to 1.
        RxBus.post(PermissionRequest(listOf(Manifest.permission.CAMERA)) { if (it) answers++ })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, answers)

        // After the screen is destroyed nothing handles the second post, so answers stays at 1.
        screen.pause().stop().destroy()
        RxBus.post(PermissionRequest(listOf(Manifest.permission.CAMERA)) { if (it) answers++ })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, answers)
    }
}
