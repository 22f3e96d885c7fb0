/*
 * Base activity for a direct store screen that reads launch parameters from the intent, logs
 * launch and impression analytics, and can show a loading dialog until product details arrive.
 * onCreate builds a DirectStoreManager from the subclass's adapter, JSON configs and list view,
 * and forwards its purchase and SKU callbacks to the abstract hooks. Close and tracking events are
 * logged in onDestroy. On the error path, onFailed shows an error dialog whose dismissal calls
 * onCloseWhenError, which closes the dialogs and finishes the activity when no product details
 * have loaded.
 */
package co.solvaza.library.views.directStore

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.dismissDialog
import co.solvaza.library.extension.logDebug
import co.solvaza.library.extension.openUrlWithChooser
import co.solvaza.library.extension.scheduleReloadData
import co.solvaza.library.extension.showErrorDialog
import co.solvaza.library.extension.vibrateWithDefaults
import co.solvaza.library.managers.AnalyticsManager
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.DirectStoreManager
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.objects.StoreConfigItem
import co.solvaza.library.views.base.BaseDirectStoreAdapter
import co.solvaza.library.views.base.CommonBaseActivity
import co.solvaza.library.views.customs.LoadingDSDialog
import com.android.billingclient.api.Purchase
import unnamed.AppConstants
import unnamed.AppLaunchEvent
import unnamed.DsCloseEvent
import unnamed.DsImpEvent
import unnamed.SkuDetailsHolder

abstract class CommonDirectStoreActivity<T : ViewBinding>(clazz: Class<T>) : CommonBaseActivity<T>(clazz) {

    companion object {
        const val KEY_DS_CONDITION = "KEY_DS_CONDITION"
        const val KEY_AT_LAUNCH = "KEY_AT_LAUNCH"
        const val KEY_IS_AUTO_SHOW = "KEY_IS_AUTO_SHOW"
        const val KEY_EXTRA_INFO = "KEY_EXTRA_INFO"
    }

    /**
     * Null until loadIntentParams runs in onCreate, then true or false.
     */
    private var isAtLaunch: Boolean? = null
    private var isAutoShow = false
    /**
     * When null, no impression or close event is logged and the manager receives an empty string
     * instead.
     */
    private var dsCondition: String? = null
    /**
     * Stays null when getDirectStoreAdapter returns null, and then no tracking status is logged on
     * destroy.
     */
    private var directStoreManager: DirectStoreManager? = null
    private var extraInfo: Map<String, String> = mapOf()

    /**
     * Returning false makes showLoadingDS do nothing.
     */
    open fun useLoading(): Boolean {
        return false
    }

    abstract fun handleOnPurchaseUpdated(purchaseList: List<Purchase>)

    abstract fun handleOnSkuListUpdate(
        fullSkuDetail: List<SkuInfo>,
        showingSkuDetail: List<SkuInfo>
    )

    abstract fun getDirectStoreAdapter(): BaseDirectStoreAdapter<*>?

    abstract fun getDirectStoreJsonConfig(): String

    abstract fun getIapItemJsonConfig(): String

    abstract fun getIsTestingDirectStore(): Boolean

    abstract fun getListView(): RecyclerView?

    open fun getDSType(): String {
        return StoreConfigItem.DIRECT_STORE_TYPE_DEFAULT
    }

    open fun getDirectStoreName(): String {
        return javaClass.simpleName
    }

    abstract override fun setupView(savedInstanceState: Bundle?)

    val baseSharePreference: BaseSharePreference by lazy {
        BaseSharePreference(this)
    }

    private fun loadIntentParams() {
        isAtLaunch = intent.getBooleanExtra(KEY_AT_LAUNCH, false)
        isAutoShow = intent.getBooleanExtra(KEY_IS_AUTO_SHOW, false)
        dsCondition = intent.getStringExtra(KEY_DS_CONDITION)
        // Falls back to an empty map when the extra is missing or is not a HashMap.
        extraInfo = (intent?.extras?.get(KEY_EXTRA_INFO) as? HashMap<String, String>)?.toMap() ?: mapOf()
    }

    private fun logDsCloseEvent() {
        dsCondition?.let { condition ->
            DsCloseEvent(
                source = condition,
                extraData = extraInfo,
            ).also {
                logDebug(it.toString())
                AnalyticsManager.logEvent(it)
            }
        }
    }

    private fun logDsImpEvent() {
        dsCondition?.let { condition ->
            DsImpEvent(
                source = condition,
                extraData = extraInfo,
            ).also {
                logDebug(it.toString())
                AnalyticsManager.logEvent(it)
            }
        }
    }

    private fun logTrackingDSEvent() {
        directStoreManager?.status?.let { status ->
            AnalyticsManager.logEvent(status)
        }
    }

    private fun showLoadingDS() {
        // The loading dialog is used only when useLoading is true and the product details are null
        // or an empty list.
        if (useLoading() && (billingManager.productDetailsLiveData.value == null || billingManager.productDetailsLiveData.value?.isEmpty() == true)) {
            addMaintainFragment(LoadingDSDialog::class.java.simpleName, null) { LoadingDSDialog() }
            billingManager.productDetailsLiveData.observe(this) {
                // Once a non-empty list arrives while the dialog is attached and the activity is
                // alive, the dialog is closed without finishing the activity.
                if (it.isNotEmpty() && supportFragmentManager.findFragmentByTag(LoadingDSDialog.tag) != null && !isDestroyed && !isFinishing) {
                    onCloseWhenError(false)
                }
            }
            val dialog: LoadingDSDialog? = getMaintainFragment<LoadingDSDialog>()
            dialog?.let {
                // Any dialog already attached under the tag is dismissed before the retained
                // instance is shown, so two copies never stack.
                supportFragmentManager.findFragmentByTag(LoadingDSDialog.tag)?.let {
                    (it as LoadingDSDialog).dismiss()
                }
                // An error dismissal leads to the error dialog. Any other dismissal closes the
                // dialog and finishes the activity if details are still missing.
                it.onDismissPressed = { isError ->
                    if (isError) onFailed()
                    else onCloseWhenError()
                }
                it.show(supportFragmentManager, LoadingDSDialog.tag)
                // Requests another data reload while the dialog waits.
                scheduleReloadData(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scheduleReloadData(this)
        loadIntentParams()
        // Logged only on first creation, not when the activity is restored from saved state.
        if (isAtLaunch == true && savedInstanceState == null) {
            AnalyticsManager.logEvent(AppLaunchEvent(baseSharePreference.isRemoteConfigLoaded()))
        }
        // A failure here is printed and swallowed so that the store manager is still built below.
        try {
            showLoadingDS()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (savedInstanceState == null) logDsImpEvent()
        getDirectStoreAdapter()?.let {
            // The anonymous subclass only relays the manager's callbacks to this activity's
            // abstract hooks.
            directStoreManager = object : DirectStoreManager(
                activity = this,
                billingClientManager = billingManager,
                directStoreAdapter = it,
                isTestingDirectStore = getIsTestingDirectStore(),
                dsType = getDSType(),
                recyclerView = getListView()?.apply { isNestedScrollingEnabled = false },
                pageName = javaClass.simpleName,
                dsName = getDirectStoreName(),
                isAutoShow = isAutoShow,
                dsCondition = dsCondition ?: "",
                trackingExtraInfo = extraInfo
            ) {
                override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
                    handleOnPurchaseUpdated(purchaseList)
                }

                override fun onSkuDetailsUpdated(
                    fullSkuDetails: List<SkuInfo>,
                    showingSkuDetails: List<SkuInfo>
                ) {
                    handleOnSkuListUpdate(fullSkuDetails, showingSkuDetails)
                }
            }
            // The configs are raw JSON strings supplied by the subclass.
            directStoreManager?.start(
                storeConfig = getDirectStoreJsonConfig(),
                itemConfig = getIapItemJsonConfig()
            )
        }
    }

    override fun onDestroy() {
        // Close and tracking events are logged before the base class tears down, unless the
        // activity is only recreated for a configuration change.
        if (!isChangingConfigurations) {
            logDsCloseEvent()
            logTrackingDSEvent()
        }
        super.onDestroy()
    }

    /**
     * Does nothing if the activity is already finishing or destroyed.
     */
    open fun onFailed() {
        if (!isDestroyed && !isFinishing) {
            showErrorDialog(this@CommonDirectStoreActivity) {
                onCloseWhenError()
            }
        }
    }

    /**
     * With the default true, finish runs only when product details are still null or empty. For
     * example, after three products have loaded, the call only closes the dialogs and the screen
     * stays open. Passing false never finishes the activity.
     */
    open fun onCloseWhenError(isCLoseActivity: Boolean = true) {
        if (!isDestroyed && !isFinishing) {
            // Both the dialog found by tag and the retained instance are dismissed, and the tagged
            // one allows state loss.
            supportFragmentManager.findFragmentByTag(LoadingDSDialog.tag)?.let {
                (it as LoadingDSDialog).dismissAllowingStateLoss()
            }
            getMaintainFragment<LoadingDSDialog>()?.let {
                it.dismiss()
            }
            dismissDialog(this@CommonDirectStoreActivity)
            if (isCLoseActivity && (billingManager.productDetailsLiveData.value == null || billingManager.productDetailsLiveData.value?.isEmpty() == true)) {
                finish()
            }
        }
    }

    fun openPolicyURL() {
        this.openUrlWithChooser(AppConstants.privacyPolicyUrl, "Open Privacy Policy")
        this.vibrateWithDefaults()
    }

    fun openTermAndConditionsURL() {
        this.openUrlWithChooser(AppConstants.termsOfUseUrl, "Open Term And Conditions")
        this.vibrateWithDefaults()
    }

    /**
     * For a "subs" product, the last product id of the first acknowledged purchase becomes
     * oldSkuId. For example, an acknowledged purchase with products [a, b] gives "b". Other
     * product types, or no acknowledged purchase, pass null.
     */
    fun buy(skuDetails: SkuDetailsHolder) {
        var oldSkuId: String? = null
        if (skuDetails.details.productType == "subs") {
            val purchases =
                billingManager.inAppPurchasesLiveData.value?.find { it.isAcknowledged }?.products
            if (!purchases.isNullOrEmpty()) {
                oldSkuId = purchases.last()
            }
        }
        billingManager.launchPurchaseFlow(
            this@CommonDirectStoreActivity, skuDetails, oldSkuId
        )
    }
}
