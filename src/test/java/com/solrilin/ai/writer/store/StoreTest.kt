/*
 * Gives store tests a shared base that starts the app and WorkManager, then replaces the store and
 * item remote-config pairs with two store layouts and three subscription items. Billing never
 * connects under Robolectric, so each test first waits in billingSettled for billing to stop
 * trying. It then calls answerProducts to push the three products into the billing manager's
 * listener itself, before any store is opened. openStore and listed then open a store through
 * DirectStoreLauncher and read the product ids it shows. Four test classes build on it: listing, a
 * result returned at the free-use limit, an unsigned purchase, and the terms and privacy links.
 */
package com.solrilin.ai.writer.store

import com.solrilin.ai.writer.texts
import com.solrilin.ai.writer.startApp
import com.solrilin.ai.writer.runLooperUntil
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.views.base.BaseDirectStoreAdapter
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.features.HostActivity
import com.solrilin.ai.writer.ui.direct_store.CommonBaseDirectStoreActivity
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.DirectStoreType
import androidx.work.Configuration
import androidx.work.WorkManager
import java.time.Duration
import aiserver.AiServerStub
import co.solvaza.library.views.directStore.CommonDirectStoreActivity
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.ui.direct_store.directstore1.DirectStorePremium1Activity
import com.solrilin.ai.writer.ui.writing.WritingFragment
import java.net.URI
import unnamed.ServerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AppRemoteConfig
import unnamed.DirectStoreLauncher

/** What the Play service would tell of a subscription: its id and its one base-plan price. */
fun subscription(id: String, micros: Long, price: String): ProductDetails =
    ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(
        """{"productId":"$id","type":"subs","title":"$id (AI Writer)","name":"$id","description":"",
        "skuDetailsToken":"token-$id","subscriptionOfferDetails":[{"basePlanId":"base","offerIdToken":"offer-$id",
        "offerTags":[],"pricingPhases":[{"priceAmountMicros":$micros,"priceCurrencyCode":"USD",
        "formattedPrice":"$price","billingPeriod":"P1M","recurrenceMode":1,"billingCycleCount":0}]}]}"""
    )

/**
 * The store screens under the app, with the real billing library: no Play Store here, so billing
 * is unavailable. What the Play service would answer (the products, a purchase) is the test's own
 * call into the billing manager's listener.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
abstract class StoreTestBase {
    // Fetched on each access, so every test reads the application Robolectric made for that test,
    // not one kept from an earlier test.
    protected val app get() = RuntimeEnvironment.getApplication() as MainApplication
    // A single OK result, used both for the product answer and for the purchase update.
    protected val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

    // Open so a subclass can replace it; one that does replace it skips startApp and the store
    // config set below.
    @Before
    open fun setUp() {
        startApp()
        startWorkManager()
        // The default layout lists monthly and yearly, while the promotion layout lists only the
        // yearly trial. StoreListingTest expects the default layout for both a null type and
        // ONBOARDING.
        AppRemoteConfig.storeConfigPair.second = """[{"type":"default","items":["aiwriter.monthly","aiwriter.yearly"],
            "promoted":"aiwriter.yearly"},{"type":"promotion","items":["aiwriter.yearlytrial"],"promoted":"aiwriter.yearlytrial"}]"""
        // These ids must match the ones answerProducts sends, because listed compares the product
        // ids the adapter ends up with.
        AppRemoteConfig.itemStoreConfigPair.second = """[{"item":"aiwriter.monthly","title":"Monthly","format":"%@ per month",
            "type":"subs","isPromoted":false},{"item":"aiwriter.yearly","title":"Yearly","format":"%@ per year","type":"subs",
            "isPromoted":false},{"item":"aiwriter.yearlytrial","title":"Yearly Trial","format":"%@ per year","type":"subs","isPromoted":true}]"""
    }

    // Each test's MainApplication starts Koin again, so the one from this test is stopped here.
    @After
    fun tearDown() = stopKoin()

    // The store screens schedule a reload through WorkManager; androidx.startup doesn't start it under Robolectric
    protected fun startWorkManager() {
        // WorkManager.initialize throws if it has already run. The guard is needed because a
        // subclass's own setUp may call this method again.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
    }

    // Converts seconds to milliseconds and polls every 100 ms: runUntil(2) gives the looper up to
    // 2000 ms. With a condition of { false } it just runs the looper for that whole time.
    protected fun runUntil(seconds: Long = 10, done: () -> Boolean) = runLooperUntil(seconds * 1000, Duration.ofMillis(100), done)

    /** Billing starts with the first screen the app shows; with no Play Store it never connects. */
    protected fun billingSettled() {
        // A lambda, so each poll reads the LiveData's current value again.
        val status = { app.billingManager.statusLiveData.value?.connectionStatus }
        // Waits up to 30 s for a stop or a failure. It may time out while billing is still
        // loading, and the assertion below accepts that.
        runUntil(30) { status() == BillingStatus.STOP_CONNECT || status() == BillingStatus.CONNECT_FAIL }
        // Under Robolectric the Play service's bind may also never answer: then billing stays in LOADING
        assertTrue("billing: ${status()}", status() != null && status() != BillingStatus.CONNECTED)
    }

    // Sends the products straight to the listener, as the Play service would. For example,
    // 9_990_000 micros is shown as $9.99.
    protected fun answerProducts() = app.billingManager.onProductDetailsResponse(
        ok, mutableListOf(
            subscription("aiwriter.monthly", 9_990_000, "$9.99"),
            subscription("aiwriter.yearly", 49_990_000, "$49.99"),
            subscription("aiwriter.yearlytrial", 39_990_000, "$39.99"),
        )
    )

    /** The store that DirectStoreLauncher starts from a caller for a place and a store type. */
    protected fun openStore(from: DirectStoreFrom, type: DirectStoreType?): CommonBaseDirectStoreActivity<*> {
        // A plain caller activity for the launcher. Its started intent is read from the shadow; it
        // is not run.
        val caller = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // A null type passes a null source, which leads to the default store.
        DirectStoreLauncher.openDirectStore(caller, from, directStoreType = type?.source)
        val intent = shadowOf(caller).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<CommonBaseDirectStoreActivity<*>>
        // Two seconds of looper time let the screen fill its list before the caller reads it.
        return Robolectric.buildActivity(screen, intent).setup().get().also { runUntil(2) { false } }
    }

    // Product ids in adapter order, so the comparison also checks the order.
    protected fun listed(store: CommonBaseDirectStoreActivity<*>) =
        (store.getDirectStoreAdapter() as BaseDirectStoreAdapter<*>).listItem.map { it.sku.details.productId }

    /** A purchase as the Play service would report it, with no valid signature. */
    protected fun purchase(id: String) = Purchase(
        """{"orderId":"GPA.3300-0000-0000-00001","packageName":"${app.packageName}","productId":"$id",
        "purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"token-$id","quantity":1,"autoRenewing":true,
        "acknowledged":false}""", ""
    )
}

/**
 * Checks that, with billing not connected, the app is not premium and that each store type lists
 * the items its layout names.
 */
class StoreListingTest : StoreTestBase() {
    @Test
    fun withBillingUnavailableTheAppIsNotPremiumAndEachStoreListsItsConfiguredItems() {
        // Billing starts with the first screen shown, so one is built before waiting for it.
        Robolectric.buildActivity(HostActivity::class.java).setup()
        billingSettled()
        // Checked before answerProducts, so it reflects only the failed connection.
        assertFalse(app.isPurchaseActive())
        assertFalse(app.isPremiumAccount())
        answerProducts()
        // Each pair is a store type and the ids expected from it. For example, PROMOTION gives
        // only aiwriter.yearlytrial.
        for ((type, items) in listOf(
            null to listOf("aiwriter.monthly", "aiwriter.yearly"),
            DirectStoreType.ONBOARDING to listOf("aiwriter.monthly", "aiwriter.yearly"),
            DirectStoreType.PROMOTION to listOf("aiwriter.yearlytrial"),
        )) {
            val store = openStore(DirectStoreFrom.SETTING, type)
            val shown = texts(store.window.decorView)
            // Written to the test log so a failure can be read against what the screen showed.
            println("== ${store.javaClass.simpleName}: $shown")
            assertEquals(items, listed(store))
            // A shown text containing "null" means a missing value was formatted into a label.
            assertTrue(shown.toString(), shown.none { it.contains("null") })
        }
    }
}

/**
 * Checks that a store opened at the free-use limit returns its result and that the held writing
 * request then goes on.
 */
class StoreResultTest : StoreTestBase() {
    @Test
    fun aStoreOpenedAtTheFreeUseLimitReturnsItsResultAndTheWritingRequestGoesOn() {
        // Zero daily free uses, so the very first Generate reaches the limit.
        AppRemoteConfig.dailyFreeUsageConfigPair.second = """{"dailyFreeUsageNumber": 0, "isDailyReset": true}"""
        // With rewarded ads off, the limit leads to the premium store, as the started intent's
        // check confirms, instead of the reward offer.
        AppRemoteConfig.dailyRewardedAdsConfigPair.second = """{"isDisplayRewardedAds": false, "dailyReward": 3, "freeUsage": 2}"""
        val server = AiServerStub(AppRemoteConfig.jwtParam!!.secret!!, URI(ServerConfig.baseUrl()).port).start()
        try {
            val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
            billingSettled()
            answerProducts()
            val fragment = WritingFragment()
            // commitNow, so the fragment's view binding exists before getViewbinding is called.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            runUntil(1) { false }
            val binding = fragment.getViewbinding()!!
            binding.resultView.setUserInputContent("the sea")
            binding.actionView.listener!!.onGenerateClick()
            runUntil(1) { false }
            // Started for a result, which is what receiveResult later answers.
            val request = shadowOf(host).nextStartedActivityForResult
            assertEquals(DirectStorePremium1Activity::class.java.name, request.intent.component!!.className)
            assertEquals(DirectStoreFrom.LIMIT.source, request.intent.getStringExtra(CommonDirectStoreActivity.KEY_DS_CONDITION))
            // The request is held while the store is open, so no result is shown yet.
            assertTrue(binding.resultView.getResultContent().isEmpty())

            val store = Robolectric.buildActivity(DirectStorePremium1Activity::class.java, request.intent).setup().get()
            // Waits until the store's list is filled before the purchase state changes.
            runUntil(2) { listed(store).isNotEmpty() }
            // The premium state that an accepted purchase leaves, set by the test: the app accepts no unsigned one
            app.billingManager.preferences.setAppPurchased(true)
            app.billingManager.hasPurchases = true
            app.billingManager.purchasedLiveData.value = true
            // The purchase listed is the yearly item, one the default store offers.
            app.billingManager.inAppPurchasesLiveData.value = listOf(purchase("aiwriter.yearly"))
            // Uses the default timeout of 10 s for the store to finish on its own.
            assertTrue(runUntil { store.isFinishing })
            assertEquals(Activity.RESULT_OK, shadowOf(store).resultCode)
            // Hands the store's code and intent back to the host as the platform would, so the
            // fragment's pending request can go on.
            shadowOf(host).receiveResult(request.intent, shadowOf(store).resultCode, shadowOf(store).resultIntent)
            assertTrue(runUntil(20) { binding.resultView.getResultContent().isNotEmpty() })
        } finally {
            // In finally, so the stub's port is freed even when an assertion fails.
            server.stop()
        }
    }
}

/**
 * Checks that an unsigned purchase leaves the app unpaid, keeps the banner, and posts a
 * payment-failed notice.
 */
class StorePurchaseTest : StoreTestBase() {
    @Test
    fun aPurchaseWithoutAValidSignatureLeavesTheAppUnpaidWithTheBannerAndThePaymentFailedNotice() {
        // Turns on banner ads with one default ADMOB entry, so the banner shows before any
        // purchase.
        AppRemoteConfig.adsConfigsPair.second = """{"bannerAds":{"isEnable":true},"ads":[{"adsType":"ADMOB",
            "bannerId":"banner-1","interstitialUnitId":"inter-1","rewardAdsId":"reward-1","openAppAdsId":"open-1","isDefault":true}]}"""
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        billingSettled()
        answerProducts()
        val banner = main.findViewById<View>(R.id.adsContainer)!!
        // Three seconds for the banner to load.
        runUntil(3) { false }
        println("== banner before: ${banner.visibility} ${texts(banner)}")
        assertEquals(View.VISIBLE, banner.visibility)
        // A purchase reported with an OK response but no valid signature.
        app.billingManager.onPurchasesUpdated(ok, mutableListOf(purchase("aiwriter.monthly")))
        val failed = app.getString(co.solvaza.library.common.R.string.string_payment_failed)
        val notices = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Matches a notification whose text equals the payment-failed string exactly.
        assertTrue(runUntil { notices.allNotifications.any { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == failed } })
        assertFalse(app.isPremiumAccount())
        assertFalse(app.isPurchaseActive())
        // Not premium, so the banner stays visible.
        assertEquals(View.VISIBLE, banner.visibility)
    }
}

/**
 * Checks the terms and privacy links and the close button on every store type.
 */
class StoreLinksTest : StoreTestBase() {
    @Test
    fun eachStoreOpensTheTermsAndPrivacyPagesFromItsLinksAndClosesFromItsButton() {
        Robolectric.buildActivity(HostActivity::class.java).setup()
        billingSettled()
        answerProducts()
        // The same three store types that StoreListingTest checks.
        for (type in listOf(null, DirectStoreType.ONBOARDING, DirectStoreType.PROMOTION)) {
            val store = openStore(DirectStoreFrom.SETTING, type)
            // Each pair is a link's label resource and the URL resource the tap should open.
            for ((link, page) in listOf(R.string.term_of_service to R.string.terms_of_use_url, R.string.privacy_policy to R.string.policy_url)) {
                // Found as a user finds it: the shown view that reads the link's words
                val found = ArrayList<View>().also { store.window.decorView.findViewsWithText(it, store.getString(link), View.FIND_VIEWS_WITH_TEXT) }
                // single fails if no shown view, or more than one, reads exactly that label.
                found.single { it.isShown && (it as TextView).text.toString() == store.getString(link) }.performClick()
                // The message names the store class, so a failure shows which store it was. The
                // started intent's data must be the page's URL.
                assertEquals(store.javaClass.simpleName, store.getString(page), shadowOf(store).nextStartedActivity.dataString)
            }
            val close = store.findViewById<View>(R.id.icClose)!!
            // The button must be shown and have a size, because performClick would work on a view
            // the user cannot see.
            assertTrue(store.javaClass.simpleName, close.isShown && close.width > 0 && close.height > 0)
            close.performClick()
            assertTrue(store.isFinishing)
        }
    }
}
