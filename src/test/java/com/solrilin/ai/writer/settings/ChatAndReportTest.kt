/*
 * Checks two settings-side flows under Robolectric with a plain Application. The first is that
 * sending in the Freshchat conversation screen records the first-message flag and the user's
 * restore id in the app preferences, and does so only for the first message. The second is that
 * Continue in the report dialog shows the reported toast and closes the dialog. The chat test
 * starts its own Koin context with the two singles it needs and registers FreshChatReceiver for
 * the Freshchat event action before it drives ConversationsActivity. tearDown stops Koin so a
 * later test can start one again.
 */
package com.solrilin.ai.writer.settings

import android.app.Application
import android.content.IntentFilter
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.managers.BaseSharePreference
import com.freshchat.consumer.sdk.ConversationsActivity
import com.freshchat.consumer.sdk.Freshchat
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.preference.SharedPreferenceKey
import com.solrilin.ai.writer.ui.dialogpopup.reportpopup.ReportPopupDialogFragment
import com.solrilin.ai.writer.ui.setting.FreshChatReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.FreshChatEvents
import unnamed.FreshChatHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatAndReportTest {
    /**
     * A getter, so each use reads the application Robolectric made for the running test instead of
     * one held across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs every task queued on the main looper, so work posted by a click, such as a local
     * broadcast, is delivered before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun tearDown() {
        // Koin keeps one global context, and startKoin fails when one is already running, so every
        // test that starts it must be followed by this.
        stopKoin()
    }

    @Test
    fun theFirstChatMessageIsNotedOnce() {
        // as the app's Koin modules provide them
        startKoin {
            // Makes androidContext() inside the definitions below resolve to the test application.
            androidContext(app)
            modules(module {
                single { BaseSharePreference(androidContext()) }
                single {
                    // The three Freshchat credentials are read from string resources, so the test
                    // uses whatever the build defines.
                    FreshChatHelper(
                        app,
                        androidContext().getString(R.string.freshchat_app_id),
                        androidContext().getString(R.string.freshchat_app_key),
                        androidContext().getString(R.string.freshchat_app_domain),
                    )
                }
            })
        }
        // as the settings screen registers it
        LocalBroadcastManager.getInstance(app)
            .registerReceiver(FreshChatReceiver(), IntentFilter("com.freshchat.consumer.sdk.FreshchatEvents"))
        // The store the flag and restore id are read back from.
        val prefs = app.getPrefs()
        // Resolved from the context started above, so this is the single defined there, not a
        // second helper.
        val helper = org.koin.core.context.GlobalContext.get().get<FreshChatHelper>()

        // Under Robolectric this only records a started intent; the next line takes that intent
        // from the shadow application and builds ConversationsActivity from it.
        helper.openConversations(app.getString(R.string.app_name), arrayListOf(app.getString(R.string.fresh_chat_topic)))
        val chat = Robolectric.buildActivity(ConversationsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Before any send the flag is false; false is also the default when the key is absent.
        assertFalse(prefs.getBoolean(SharedPreferenceKey.BOOL_SENT_FIRST_MESSAGE_FRESH_CHAT.name, false))

        chat.input.setText("Hello")
        chat.sendButton.performClick()
        // Lets the event broadcast reach the receiver registered above before the flag is read.
        idle()
        assertTrue(prefs.getBoolean(SharedPreferenceKey.BOOL_SENT_FIRST_MESSAGE_FRESH_CHAT.name, false))
        // The stored restore id must equal the one Freshchat holds for its current user.
        assertEquals(Freshchat.getInstance(app).user.restoreId, prefs.getString(FreshChatEvents.RESTORE_ID_KEY, null))

        // a later message is not reported again
        prefs.edit().remove(FreshChatEvents.RESTORE_ID_KEY).commit()
        // The restore id was removed above, so a second report would write it back; the null below
        // shows nothing was written for this message.
        chat.input.setText("Again")
        chat.sendButton.performClick()
        idle()
        assertNull(prefs.getString(FreshChatEvents.RESTORE_ID_KEY, null))
    }

    @Test
    fun continueInTheReportDialogShowsItsNoticeAndCloses() {
        // A bare FragmentActivity hosts the dialog, so only the fragment's own code runs.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = ReportPopupDialogFragment()
        dialog.show(activity.supportFragmentManager, "report")
        idle()
        assertTrue(dialog.isShowing())

        // Continue is found by id in the dialog's inflated view and clicked directly; the !! fails
        // the test if the layout lacks it.
        dialog.requireView().findViewById<android.view.View>(R.id.viewContinue)!!.performClick()
        idle()
        // ShadowToast gives the text of the last toast shown in this test.
        assertEquals(app.getString(R.string.reported), ShadowToast.getTextOfLatestToast())
        // After idle, the fragment is no longer added, which means the dialog was dismissed.
        assertFalse(dialog.isAdded)
    }
}
