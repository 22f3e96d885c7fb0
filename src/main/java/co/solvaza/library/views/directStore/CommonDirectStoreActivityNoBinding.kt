/*
 * An abstract base activity for a direct store screen. onCreate reads its settings from intent
 * extras, logs launch and impression events, and can show a loading dialog until product details
 * arrive. It then builds and starts a DirectStoreEventHandler that forwards purchase and SKU list
 * updates to the abstract handlers that subclasses implement. onDestroy logs close and tracking
 * events, and buy() starts the billing purchase flow.
 */
package co.solvaza.library.views.directStore

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import co.solvaza.library.extension.checkReloadData
import co.solvaza.library.extension.logDebug
import co.solvaza.library.extension.openUrlWithChooser
import co.solvaza.library.extension.showErrorDialog
import co.solvaza.library.extension.vibrateWithDefaults
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.managers.DirectStoreManager
import co.solvaza.library.managers.EventTracker
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.objects.StoreConfigItem
import co.solvaza.library.views.BaseApplication
import co.solvaza.library.views.base.BaseDirectStoreAdapter
import co.solvaza.library.views.base.CommonBaseActivityNoBinding
import co.solvaza.library.views.customs.LoadingDSDialogNoBinding
import com.android.billingclient.api.Purchase
import unnamed.AppConstants
import unnamed.DsCloseEvent
import unnamed.DsImpressionEvent
import unnamed.DsLaunchEvent
import unnamed.SkuDetailsHolder

abstract class CommonDirectStoreActivityNoBinding :
    CommonBaseActivityNoBinding() {

    /**
     * When overridden to return true, onCreate keeps a loading dialog fragment and observes
     * product details, and onStart shows that dialog while the product list is empty.
     */
    open fun useLoading(): Boolean {
        return false
    }

    /**
     * Stays null until loadIntentParams runs, so checks use == true rather than a plain boolean
     * test.
     */
    private var isAtLaunch: Boolean? = null
    private var isAutoShow: Boolean = false
    private var dsCondition: String? = null
    private var pageName: String? = null
    private var extraInfo: Map<String, String> = emptyMap()
    /**
     * Stays null when directStoreAdapter is null, and then logTrackingDSEvent logs nothing.
     */
    private var directStoreManager: DirectStoreManager? = null

    /**
     * Lazy, so the preference object is built on first use, which is the launch event in onCreate,
     * after the activity has a context.
     */
    val baseSharePreference: BaseSharePreference by lazy {
        BaseSharePreference(this)
    }

    /**
     * Missing boolean extras default to false and a missing condition stays null. If the extra
     * info is absent or is not a HashMap, the safe cast yields null and extraInfo falls back to an
     * empty map. Otherwise toMap copies it into a read-only map.
     */
    private fun loadIntentParams() {
        isAtLaunch = intent.getBooleanExtra(KEY_AT_LAUNCH, false)
        isAutoShow = intent.getBooleanExtra(KEY_IS_AUTO_SHOW, false)
        dsCondition = intent.getStringExtra(KEY_DS_CONDITION)
        extraInfo =
            (intent?.extras?.get(KEY_EXTRA_INFO) as? HashMap<String, String>)?.toMap()
                ?: emptyMap()
    }

    /**
     * Logs nothing when no DS condition was passed. The impression logger below follows the same
     * rule.
     */
    private fun logDsCloseEvent() {
        dsCondition?.let {
            val closeEvent = DsCloseEvent(it, extraInfo)
            logDebug(closeEvent.toString())
            EventTracker.logEvent(closeEvent)
        }
    }

    private fun logDsImpEvent() {
        dsCondition?.let {
            val impEvent = DsImpressionEvent(
                dsCondition = it,
                extraInfo = extraInfo,
            )
            logDebug(impEvent.toString())
            EventTracker.logEvent(impEvent)
        }
    }


    /**
     * Sends the manager's current status as an event, if there is a manager and its status is
     * non-null.
     */
    private fun logTrackingDSEvent() {
        directStoreManager?.status?.let {
            EventTracker.logEvent(it)
        }
    }


    open fun getDSType(): String {
        return StoreConfigItem.defaultDsType()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadIntentParams()
        // A null savedInstanceState means a fresh start, so recreating the activity after a
        // configuration change does not log the launch again.
        if (isAtLaunch == true && savedInstanceState == null) {
            val launchEvent = DsLaunchEvent(baseSharePreference.isRemoteConfigLoaded)
            EventTracker.logEvent(launchEvent)
        }

        // Errors from adding the fragment or registering the observer are printed and ignored, so
        // the store setup below still runs.
        try {
            if (useLoading()) {
                addMaintainFragment(LoadingDSDialogNoBinding::class.java.simpleName, null) {
                    LoadingDSDialogNoBinding()
                }

                // Dismisses the loading dialog once a non-empty product list arrives, but only if
                // the dialog is attached under its tag and the activity is still alive.
                BaseApplication.instance.billingManager.productDetailsLiveData.observe(this) {
                    if (it.isNotEmpty() &&
                        supportFragmentManager.findFragmentByTag(LoadingDSDialogNoBinding.tag) != null &&
                        !isDestroyed && !isFinishing
                    ) {
                        getMaintainFragment<LoadingDSDialogNoBinding>(LoadingDSDialogNoBinding::class.java.simpleName)
                            ?.dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (savedInstanceState == null) logDsImpEvent()
        // The handler is created only when a subclass supplies an adapter, and a null DS condition
        // is passed as an empty string.
        directStoreAdapter?.let { adapter ->
            directStoreManager = DirectStoreEventHandler(
                binding = this,
                adapter = adapter,
                manager = billingManager,
                isTesting = getIsTestingDirectStore(),
                dsType = getDSType(),
                view = listView.apply {
                    // Turns off nested scrolling on the list, if there is one, before handing it
                    // to the handler.
                    this?.isNestedScrollingEnabled = false
                },
                directStoreLogName = this::class.java.simpleName,
                directStoreName = directStoreName,
                isAutoShow = isAutoShow,
                dsCondition = dsCondition ?: "",
                extraInfo = extraInfo,
            ).also {
                // Starts the manager with the application's direct store config and IAP item
                // config JSON.
                it.start(
                    BaseApplication.instance.getDirectStoreJsonConfig(),
                    BaseApplication.instance.getIapItemJsonConfig()
                )
            }
        }
    }

    override fun onDestroy() {
        // Skips the close and tracking events during a configuration change, to match the
        // fresh-start guard on the impression event in onCreate.
        if (!isChangingConfigurations) {
            logDsCloseEvent()
            logTrackingDSEvent()
        }
        super.onDestroy()
    }

    /**
     * Opens the policy link through a chooser, then vibrates. The terms method below works the
     * same way.
     */
    fun openPolicyURL() {
        openUrlWithChooser(
            context = this,
            url = AppConstants.privacyPolicyUrl,
            title = "Open Privacy Policy"
        )
        vibrateWithDefaults()
    }

    fun openTermAndConditionsURL() {
        openUrlWithChooser(
            context = this,
            url = AppConstants.termsOfUseUrl,
            title = "Open Term And Conditions"
        )
        vibrateWithDefaults()
    }

    /**
     * Dismisses the loading dialog, then finishes only when no products are loaded. For example,
     * if the details value is null or empty, hasProducts is false and the activity closes. With
     * products present, the store stays open.
     */
    open fun onCloseWhenError() {
        if (!isDestroyed && !isFinishing) {
            getMaintainFragment<LoadingDSDialogNoBinding>(LoadingDSDialogNoBinding::class.java.simpleName)
                ?.dismiss()
            val hasProducts =
                BaseApplication.instance.billingManager.productDetailsLiveData.value.isNullOrEmpty()
                    .not()
            if (!hasProducts) {
                finish()
            }
        }
    }

    /**
     * Shows an error dialog whose callback runs onCloseWhenError, so a failure closes the store
     * only if no products exist.
     */
    open fun onFailed() {
        if (!isDestroyed && !isFinishing) {
            showErrorDialog {
                onCloseWhenError()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (useLoading()) {
            // Show the loading dialog while no product details are available yet
            BaseApplication.instance.billingManager.productDetailsLiveData.value.isNullOrEmpty()
                .let {
                    if (it) {
                        // Any fragment already registered under the dialog tag is dismissed first,
                        // so showing the kept dialog does not stack a second copy. After it is
                        // shown, checkReloadData is called to try loading the data again.
                        getMaintainFragment<LoadingDSDialogNoBinding>(LoadingDSDialogNoBinding::class.java.simpleName)?.let { dialog ->
                            supportFragmentManager.findFragmentByTag(LoadingDSDialogNoBinding.tag)
                                ?.let { dialog ->
                                    (dialog as LoadingDSDialogNoBinding).dismiss()
                                }
                            // An error dismissal goes through onFailed and its error dialog. A
                            // plain dismissal goes straight to the close check.
                            dialog.setOnDismissPressed { isError ->
                                if (isError) {
                                    onFailed()
                                } else {
                                    onCloseWhenError()
                                }
                            }
                            dialog.show(supportFragmentManager, LoadingDSDialogNoBinding.tag)
                            BaseApplication.instance.checkReloadData(this)
                        }
                    }
                }
        }
    }

    /**
     * Used to build the event handler and to launch purchases in buy.
     */
    abstract val billingManager: BillingClientManager

    abstract val directStoreAdapter: BaseDirectStoreAdapter<*>?

    abstract fun getIsTestingDirectStore(): Boolean

    /**
     * By default this is the concrete activity's simple class name, the same value used as the log
     * name.
     */
    open val directStoreName: String
        get() = this::class.java.simpleName

    abstract val listView: RecyclerView?

    abstract fun handleOnPurchaseUpdated(purchaseList: List<Purchase>)

    abstract fun handleOnSkuListUpdate(
        fullSkuDetail: List<SkuInfo>,
        showingSkuDetail: List<SkuInfo>,
    )

    abstract override fun setupView(savedInstanceState: Bundle?)

    /**
     * A non-subscription product never passes an old SKU.
     */
    fun buy(skuDetails: SkuDetailsHolder) {
        // For subscriptions, the last product of the first matching purchase is passed as the old SKU
        val oldSkus: List<String>? = if (skuDetails.details.type == "subs") {
            billingManager.inAppPurchasesLiveData.value?.find { it.l() }
                ?.d()?.takeIf { it.isNotEmpty() }
        } else {
            null
        }
        // takeIf turns an empty list into null, so last() is never called on an empty list, which
        // would throw. The old SKU is null when no purchase matches.
        val oldSku = oldSkus?.last()
        billingManager.launchPurchaseFlow(activity = this, skuDetails, oldSku)
    }

    /**
     * Connects the manager's purchase and SKU callbacks to the activity's abstract handlers. It
     * keeps a reference to the activity, which it stores as binding.
     */
    private class DirectStoreEventHandler(
        private val binding: CommonDirectStoreActivityNoBinding,
        adapter: BaseDirectStoreAdapter<*>,
        manager: BillingClientManager,
        isTesting: Boolean,
        dsType: String,
        view: RecyclerView?,
        directStoreLogName: String,
        directStoreName: String,
        isAutoShow: Boolean,
        dsCondition: String,
        extraInfo: Map<String, String>,
    ) : DirectStoreManager(
        binding,
        manager,
        adapter,
        isTesting,
        dsType,
        view,
        directStoreLogName,
        directStoreName,
        isAutoShow,
        dsCondition,
        extraInfo,
    ) {
        override fun onPurchasesUpdated(purchaseList: List<Purchase>) {
            binding.handleOnPurchaseUpdated(purchaseList)
        }

        override fun onSkuDetailsUpdated(
            fullSkuDetails: List<SkuInfo>,
            showingSkuDetails: List<SkuInfo>,
        ) {
            binding.handleOnSkuListUpdate(
                fullSkuDetail = fullSkuDetails,
                showingSkuDetail = showingSkuDetails
            )
        }
    }

    /**
     * Intent extra keys read by loadIntentParams. Each value is the same as its constant name.
     */
    companion object {
        const val KEY_IS_AUTO_SHOW: String = "KEY_IS_AUTO_SHOW"

        const val KEY_AT_LAUNCH: String = "KEY_AT_LAUNCH"

        const val KEY_DS_CONDITION: String = "KEY_DS_CONDITION"

        const val KEY_EXTRA_INFO: String = "KEY_EXTRA_INFO"
    }

}
