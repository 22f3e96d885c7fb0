/*
 * Base activity for a direct store screen that ties billing state to hooks that subclasses
 * implement. onCreate either sends a relaunch from recents to the splash screen, or reads the
 * intent extras and logs an open event. Bought items are found by matching cached purchases
 * against the cached SKU list. That match is tried when purchases arrive through setupView's
 * observer and again on each SKU update, so it runs whichever list arrives second. Item clicks and
 * onPurchasedItem both call setUpEvent before starting a purchase. handleOnPurchaseUpdated logs
 * one purchase and then closes the screen.
 */
package com.solrilin.ai.writer.ui.direct_store

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.objects.SkuInfo
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.models.DirectStoreScreenConfig
import com.solrilin.ai.writer.models.SubscriptionTermConfig
import com.solrilin.ai.writer.views.SubscriptionTermView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.viewbinding.ViewBinding
import org.koin.android.ext.android.inject
import unnamed.AppRemoteConfig
import unnamed.DirectStoreFromParser
import unnamed.DirectStoreTracker
import unnamed.SplashNavigator
import unnamed.StoreConfig
import unnamed.ViewExtUtils
import unnamed.toStringMap

abstract class CommonBaseDirectStoreActivity<T : ViewBinding>(clazz: Class<T>) :
    BaseDirectStoreActivity<T>(clazz) {

    companion object {
        const val DELAY_TIME_TO_WAIT_LAYOUT = 100L

        /**
         * The three display modes have distinct values so that each branch of the when in
         * randomButtonCloseAndTextContinueVisibility matches exactly one of them.
         */
        const val DISPLAY_BUTTON_CLOSE_FROM_END = 1
        const val DISPLAY_BUTTON_CLOSE_FROM_START = 0

        const val DISPLAY_TEXT_CONTINUE = 2
    }

    /**
     * Injected lazily through Koin and exposed to the base class through the billingManager
     * override.
     */
    private val billingClientManager: BillingClientManager by inject()

    /**
     * Set by the first non-empty SKU update and by item clicks. It is read to start a purchase and
     * to add item_id to events, and handleOnPurchaseUpdated needs it to be non-null.
     */
    var selectedItem: SkuInfo? = null
        private set
    /**
     * Cached by handleOnSkuListUpdate and the purchase observer so that handlePackagedBought can
     * match the two lists whichever one arrives later.
     */
    private var localListSkuInfo: List<SkuInfo>? = null
    private var localListPurchase: List<Purchase>? = null

    private var isAutoShow = false
    private var dsCondition: String? = null
    private var pageName: String? = null
    private var extraInfo: Map<String, String> = emptyMap()

    /**
     * Stays true until the first qualifying purchase update, so the purchase event and the closing
     * of the screen happen at most once per instance.
     */
    private var isPurchasedFirstTime = true

    var dsItemSize: Int? = null

    abstract fun onViewCreated()
    abstract val directStoreStyle: DirectStoreStyle
    abstract fun onPurchased(isPurchased: Boolean)
    abstract fun setSelected(position: Int)
    abstract fun acceptClickItemToBuy(): Boolean

    open fun hasPremiumAccount(hasPremium: Boolean) {}

    override val billingManager: BillingClientManager
        get() = billingClientManager

    override fun getDirectStoreName() = directStoreStyle.value

    override fun getDirectStoreJsonConfig(): String = AppRemoteConfig.instance.storeConfigString

    override fun getIapItemJsonConfig(): String = AppRemoteConfig.instance.itemStoreConfig

    override fun getIsTestingDirectStore() = StoreConfig.instance.isTesting

    val isPremiumAccount
        get() = MainApplication.instance.isPremiumAccount()

    /**
     * Makes the default selection run only on the first SKU update whose showing list is
     * non-empty.
     */
    private var isSetFirstTime = false

    val directStoreScreenConfig: DirectStoreScreenConfig?
        get() = AppRemoteConfig.instance.findDirectStoreScreenConfig(directStoreStyle)

    val subscriptionTermConfig: SubscriptionTermConfig?
        get() = AppRemoteConfig.instance.findSubscriptionTermConfig(directStoreStyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The return skips loadIntentParams and logEvent, because the activity finishes straight
        // away.
        if (checkOpenFromKeyboardHistory()) {
            startSplashScreen()
            return
        }

        loadIntentParams()
        // Logs only on a fresh start, so a recreated activity does not log a second open event.
        if (savedInstanceState == null) logEvent()
    }

    private fun checkOpenFromKeyboardHistory(): Boolean {
        // Both conditions are needed: launched from history, and carrying the NEW_TASK flag that
        // checkOpenFromKeyboard tests.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0 && checkOpenFromKeyboard()) {
            return true
        }
        return false
    }

    private fun startSplashScreen() {
        startActivity(SplashNavigator.instance.createIntent(this))
        finish()
    }

    private fun loadIntentParams() {
        isAutoShow = intent.getBooleanExtra("KEY_IS_AUTO_SHOW", false)
        dsCondition = intent.getStringExtra("KEY_DS_CONDITION")
        pageName = intent.extras?.getString("KEY_PAGE_NAME")
        // The cast checks only that the extra is a HashMap. A missing extra or any other type
        // gives an empty map.
        extraInfo = (intent?.extras?.get("KEY_EXTRA_INFO") as? HashMap<String, String>)?.toStringMap() ?: emptyMap()
    }

    override fun setupView(savedInstanceState: Bundle?) {
        onViewCreated()
        // Observed with the activity's lifecycle. For each emission, a non-empty purchase list
        // counts as premium, the list is cached, a bought-package match is tried, and then
        // onPurchased is called.
        billingClientManager.inAppPurchasesLiveData.observe(
            this,
            Observer {
                this@CommonBaseDirectStoreActivity.hasPremiumAccount(it.isNotEmpty())
                this@CommonBaseDirectStoreActivity.localListPurchase = it
                handlePackagedBought()
                onPurchased(it.isNotEmpty())
            }
        )
    }

    override fun handleOnSkuListUpdate(
        fullSkuDetail: List<SkuInfo>,
        showingSkuDetail: List<SkuInfo>
    ) {
        localListSkuInfo = fullSkuDetail
        handlePackagedBought()

        if (!isSetFirstTime && showingSkuDetail.isNotEmpty()) {
            isSetFirstTime = true
            // Picks the first item that is in-app or promoted. For the list [subscription A,
            // promoted B], B is selected. If no item qualifies, selectedItem is left unchanged.
            showingSkuDetail.firstOrNull { it.sku.productDetails.productType == BillingClient.ProductType.INAPP || it.isPromoted }
                ?.let {
                    selectedItem = it
                }

            // Passes the index of the first promoted item, or -1 if there is none. This can differ
            // from selectedItem: for [in-app A, promoted B], A is selected but setSelected gets 1.
            setSelected(showingSkuDetail.indexOfFirst { it.isPromoted })
        }
    }

    /**
     * Does nothing unless both cached lists are non-empty. It takes the first purchase that has
     * products, then the first SKU whose productId is among that purchase's products.
     */
    private fun handlePackagedBought() {
        if (localListSkuInfo.isNullOrEmpty()) {
            return
        }

        if (localListPurchase.isNullOrEmpty()) {
            return
        }

        val listPurchase = (localListPurchase ?: return).firstOrNull {
            it.products.isNotEmpty()
        } ?: return

        val skuInfo = (localListSkuInfo ?: return).firstOrNull {
            listPurchase.products.contains(it.sku.productDetails.productId)
        } ?: return

        notifyBoughtPackageItemImplement(skuInfo)
    }

    open fun notifyBoughtPackageItem(skuInfo: SkuInfo) {}

    private fun notifyBoughtPackageItemImplement(skuInfo: SkuInfo) {
        // The adapter is notified only if it is an AppBaseDirectStoreAdapter. Its call is passed
        // to ViewExtUtils.debounceClick with the root view and 1000, while the subclass hook below
        // is called directly.
        ViewExtUtils.debounceClick(this.viewbinding.root, 1000) {
            (getDirectStoreAdapter() as? AppBaseDirectStoreAdapter)?.notifyBoughtPackageItem(
                skuInfo,
                getFixedItemCount()
            )
        }

        notifyBoughtPackageItem(skuInfo)
    }

    private fun logEvent() {
        directStoreFrom()?.let { directStoreFrom ->
            DirectStoreTracker.instance.logOpen(
                directStoreFrom,
                buildMapEvent(
                    directStoreFrom,
                    false,
                    intent
                )
            )
        }
    }

    /**
     * page_name comes from the intent's KEY_PAGE_NAME. item_id is added only for purchase events
     * that have a selection. REWARD_ADS adds a fixed placement value.
     */
    open fun buildMapEvent(
        directStoreFrom: DirectStoreFrom,
        userClickPurchase: Boolean,
        intent: Intent?
    ): Map<String, String> = mutableMapOf<String, String>().apply {
        put("ds_name", getDirectStoreName())

        if (directStoreOpenFrom() != null) {
            put("page_name", directStoreOpenFrom()!!)
        }

        if (userClickPurchase) {
            selectedItem?.let {
                put("item_id", it.sku.productDetails.productId)
            }
        }

        when (directStoreFrom) {
            DirectStoreFrom.REWARD_ADS -> {
                put("placement", "get_free_checks; at_0_free_check")
            }

            else -> {}
        }
    }

    /**
     * A null result from parse makes both the open logging and the purchase logging skip.
     */
    private fun directStoreFrom() = DirectStoreFromParser.instance.parse(dsCondition)

    override fun onResume() {
        super.onResume()
        // The listener is set again on each resume. It records tracking info, updates the
        // selection, and then starts a purchase only if the subclass accepts clicks as purchases.
        getDirectStoreAdapter()?.setOnItemClick { position, item ->
            setUpEvent()
            selectedItem = item
            setSelected(position)
            if (acceptClickItemToBuy()) {
                onSkuInfoItemClick(this, billingClientManager, item)
            }
        }
    }

    /**
     * Does nothing when no item is selected. The given activity is the one handed to the purchase
     * flow.
     */
    fun onPurchasedItem(activity: Activity) {
        selectedItem?.let { item ->
            setUpEvent()
            onSkuInfoItemClick(
                activity,
                billingManager,
                item
            )
        }
    }

    fun setUpEvent() {
        // The tracked page name is this class's simple name, not the KEY_PAGE_NAME extra, and a
        // missing dsCondition is sent as an empty string.
        val className = this::class.java.simpleName
        val storeName = getDirectStoreName()
        billingClientManager.updateTrackingInfo(
            pageName = className,
            dsName = storeName,
            isAutoShow = isAutoShow,
            dsCondition = dsCondition ?: "",
            connectionStatus = "",
            trackingExtraInfo = extraInfo
        )
    }

    override fun handleOnPurchaseUpdated(purchaseList: List<Purchase>) {
        // An update runs the block only if an item is selected, the list is non-empty, and no
        // earlier update has run it.
        if (selectedItem != null && purchaseList.isNotEmpty() && isPurchasedFirstTime) {
            isPurchasedFirstTime = false
            directStoreFrom()?.let { directStoreFrom ->
                DirectStoreTracker.instance.logPurchase(
                    directStoreFrom,
                    buildMapEvent(
                        directStoreFrom,
                        true,
                        intent
                    )
                )
            }

            // A keyboard launch returns to the splash screen instead of handing a result back to a
            // caller.
            if (checkOpenFromKeyboard()) {
                startSplashScreen()
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    public fun checkOpenFromKeyboard(): Boolean {
        // Any intent that carries FLAG_ACTIVITY_NEW_TASK is treated as opened from the keyboard.
        return this.intent.flags.and(Intent.FLAG_ACTIVITY_NEW_TASK) != 0
    }

    public fun directStoreOpenFrom(): String? {
        return pageName
    }

    /**
     * Defaults to the adapter's item count, which is null when there is no adapter.
     */
    open fun getFixedItemCount(): Int? = getDirectStoreAdapter()?.itemCount


    /**
     * Removes the end constraint and pins the start to the parent's start. Any exception is
     * swallowed, and if it is thrown before applyTo the layout stays as it was.
     */
    fun setConstraintSetButtonCloseDisplayFromStart(container: ConstraintLayout, idView: Int) {
        try {
            ConstraintSet().run {
                clone(container)
                clear(idView, ConstraintSet.END)
                connect(
                    idView,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START
                )
                applyTo(container)
            }
        } catch (ex: Exception) {
            // Ignore
        }
    }

    fun doesNeedToAutoScroll(
        nestedScrollView: NestedScrollView,
        subscriptionTermView: SubscriptionTermView,
        anotherCondition: Boolean = false,
        callback: () -> Unit
    ) {
        var scrollBounds = Rect()
        // getLocalVisibleRect overwrites scrollBounds, so the hit rect written here is replaced.
        nestedScrollView.getHitRect(scrollBounds)
        // The callback runs when no part of the term view is visible, or when anotherCondition is
        // true.
        if (!subscriptionTermView.getLocalVisibleRect(scrollBounds) || anotherCondition) {
            callback.invoke()
        }
    }

    fun randomButtonCloseAndTextContinueVisibility(
        timeDelay: Long?,
        onButtonCloseDisplayFromEnd: () -> Unit,
        onButtonCloseDisplayFromStart: () -> Unit,
        onDisplayTextContinue: () -> Unit,
        onEndDelay: (() -> Unit)? = null,
    ) {
        // Runs in lifecycleScope, so the choice is cancelled if the activity is destroyed before
        // the delay ends. A null delay means 3000 ms.
        lifecycleScope.launch {
            delay(timeDelay ?: 3000L)
            val listRandom = arrayListOf(
                DISPLAY_BUTTON_CLOSE_FROM_START,
                DISPLAY_BUTTON_CLOSE_FROM_END,
                DISPLAY_TEXT_CONTINUE
            )
            // Shuffling and taking the first element picks one of the three modes at random.
            // onEndDelay then runs whichever mode was chosen.
            listRandom.shuffle()
            when (listRandom.first()) {
                DISPLAY_BUTTON_CLOSE_FROM_END -> {
                    onButtonCloseDisplayFromEnd.invoke()
                }

                DISPLAY_BUTTON_CLOSE_FROM_START -> {
                    onButtonCloseDisplayFromStart.invoke()
                }

                DISPLAY_TEXT_CONTINUE -> {
                    onDisplayTextContinue.invoke()
                }
            }
            onEndDelay?.invoke()
        }
    }
}
