/*
 * Tests the Settings screen, with rows found through the Compose semantics tree. Every clickable
 * merged node of the fragment's ComposeView counts as a row and is named by its text. tap invokes
 * that node's click action and then drains the looper. openSettings builds the activity, lets
 * startup work settle, runs an optional hook and then adds the fragment synchronously; the first
 * test uses the hook to set billing product details before the screen exists. tearDown destroys
 * the controller stored by the last openSettings call, so each test must call it at least once.
 */
package com.solrilin.ai.writer.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import co.solvaza.library.managers.MultiAdsManager
import com.android.billingclient.api.ProductDetails
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ui.setting.SettingFragment
import com.solrilin.ai.writer.ui.setting.SettingFragmentBaseFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import unnamed.SkuDetailsHolder

/** The Settings screen as the app builds it (its Koin modules, under MainApplication), in a plain activity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class SettingScreenTest {
    /**
     * Typed as MainApplication, since the store test needs its billingManager.
     */
    private val app get() = MainApplication.getInstance()
    /**
     * Set by each openSettings call and destroyed by tearDown.
     */
    private lateinit var controller: ActivityController<FragmentActivity>

    @Before
    fun setUp() {
        // Under Robolectric, Firebase Sessions' service binding gives a Messenger with no target, and
        // its background sends throw; with no handler of the test's, Crashlytics ends the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
    }

    @After
    fun tearDown() {
        // Destroys whichever controller openSettings set last; the first test destroys its earlier
        // one itself.
        controller.pause().stop().destroy()
        // Each test's MainApplication starts Koin, so stopping it here lets the next one start it
        // again.
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** [beforeOpen] runs once the app has settled (billing restarted), just before the screen is made. */
    private fun openSettings(beforeOpen: () -> Unit = {}): FragmentActivity {
        controller = Robolectric.buildActivity(FragmentActivity::class.java)
        // The theme must be set before setup() creates the activity, or it does not apply to the
        // views made in onCreate.
        controller.get().setTheme(R.style.Theme_App)
        val activity = controller.setup().get()
        idle()
        beforeOpen()
        // commitNow adds the fragment at once, so its view, including the ComposeView, exists when
        // this returns.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SettingFragment()).commitNow()
        idle()
        return activity
    }

    private fun rows(activity: FragmentActivity): List<SemanticsNode> {
        // The fragment's layout holds one ComposeView with this id; the !! fails fast if it is not
        // in the window.
        val composeView = activity.findViewById<ComposeView>(R.id.compose_view)!!
        // The first child of a ComposeView is its Compose host view, which implements
        // ViewRootForTest and so exposes the semantics owner.
        val root = composeView.getChildAt(0) as ViewRootForTest
        // Merging folds a row's texts into its clickable node, so each row appears once; nodes
        // without OnClick, such as plain labels, are dropped.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
    }

    /**
     * Joins all the node's texts with the default ", " separator, so a row with one label matches
     * that label exactly.
     */
    private fun SemanticsNode.title() = config[SemanticsProperties.Text].joinToString { it.text }

    private fun tap(activity: FragmentActivity, title: Int) {
        // first throws NoSuchElementException when no row has that title; the action's Boolean
        // result is ignored.
        rows(activity).first { it.title() == app.getString(title) }.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    @Test
    fun settingsShowsItsRowsAndTheStoreRowOnlyWhenPricesAreLoaded() {
        // The expected lists assume no consent flow, so the test stops here first if the ads
        // manager reports one is required.
        assertFalse(GlobalContext.get().get<MultiAdsManager>().isConsentRequired())
        // These rows are shown without a loaded product, in screen order; the later expectation is
        // this list with the store row in front.
        val always = listOf(
            R.string.manage_subscription, R.string.privacy_policies, R.string.email_us, R.string.customer_service,
            R.string.review_app, R.string.share_this_app, R.string.other_apps,
        ).map { app.getString(it) }
        // With no product details, the store row is absent, and the rows must equal this list
        // exactly, order included.
        assertEquals(always, rows(openSettings()).map { it.title() })
        // The first screen is destroyed here so the next openSettings can replace controller.
        controller.pause().stop().destroy()

        // Billing answers with a product: the next Settings screen starts with the store row.
        val constructor = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        constructor.isAccessible = true
        val product = constructor.newInstance(
            """{"productId":"premium","type":"subs","title":"Premium","name":"Premium","description":"",""" +
                """"subscriptionOfferDetails":[]}"""
        )
        // The hook sets the LiveData before the fragment is added, so the screen sees a loaded
        // product from its start; setting value requires the main thread, which the test runs on.
        val loaded = openSettings { app.billingManager.productDetailsLiveData.value = listOf(SkuDetailsHolder(product, null)) }
        // The store row comes first, ahead of every row listed before.
        assertEquals(listOf(app.getString(R.string.store)) + always, rows(loaded).map { it.title() })
    }

    @Test
    fun emailUsStartsAMailToSupportAndShareAShareIntent() {
        val activity = openSettings()
        // Email us starts a chooser, so the mail intent is read from the started intent's
        // EXTRA_INTENT.
        tap(activity, R.string.email_us)
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // A bare mailto: with the address in EXTRA_EMAIL offers the intent to mail apps.
        assertEquals(Uri.parse("mailto:"), mail.data)
        assertEquals(listOf(SettingFragmentBaseFragment.SUPPORT_EMAIL), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals(app.getString(R.string.ai_writer_android_support), mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // nextStartedActivity hands out each started intent once, so this reads the share chooser,
        // not the mail one.
        tap(activity, R.string.share_this_app)
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The shared text is the store URL string resource alone.
        assertEquals(app.getString(R.string.google_play_store_app_url), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
