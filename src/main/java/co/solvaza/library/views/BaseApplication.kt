/*
 * An abstract Application base that tracks app-wide activity lifecycles. It also turns billing,
 * security and forced-update state into notifications, dialogs or Play in-app update flows.
 * onCreate must run first: it registers the lifecycle callbacks, publishes the static instance and
 * starts Firebase and event tracking. The first created activity triggers onAppStart, which
 * creates appUpdateManager, and each later activity start uses it through showUpdatePopup.
 * reloadRemoteConfig fetches the subclass keys plus the library keys, then pushes the fetched
 * values into billing, security, tracking and user-id storage before notifying the subclass, RxBus
 * and the caller. The dialog slot, the update flag and the billing warning flags are shared across
 * all activities for the life of the process.
 */
package co.solvaza.library.views

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView

import androidx.activity.ComponentActivity
import androidx.annotation.CallSuper
import androidx.core.app.NotificationCompat
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.multidex.MultiDex

import co.solvaza.library.common.R
import co.solvaza.library.extension.InAppUpdate
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.firstSetup
import co.solvaza.library.extension.ensureNetworkOrReload
import co.solvaza.library.extension.getPackageInfoOrNull
import co.solvaza.library.extension.logMessage
import co.solvaza.library.extension.openInPlayStore
import co.solvaza.library.extension.readMetaDataString
import co.solvaza.library.extension.reloadJob
import co.solvaza.library.extension.sharedPreferences
import co.solvaza.library.extension.shouldForceUpdate
import co.solvaza.library.managers.BaseEventTrackingManager
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.managers.EventLogger
import co.solvaza.library.managers.PermissionRequest
import co.solvaza.library.managers.RemoteConfigManager
import co.solvaza.library.managers.RxBus
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.objects.ForceUpdateModel
import co.solvaza.library.objects.IAPItem
import co.solvaza.library.objects.MyPair
import co.solvaza.library.objects.PopupEnum
import co.solvaza.library.objects.StoreConfigItem
import co.solvaza.library.objects.VerifyStatus
import co.solvaza.library.security.NotificationReceiver
import co.solvaza.library.security.SecurityChecker
import co.solvaza.library.security.SecurityType
import co.solvaza.library.utils.FireStoreDb

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.AdsManager
import unnamed.AppConstants
import unnamed.BillingError
import unnamed.DefaultRemoteConfig
import unnamed.FirstOpenEvent
import unnamed.InitState
import unnamed.InstallReferrerTracker
import unnamed.RemoteConfigKeys
import unnamed.RemoteConfigLoadedEvent
import unnamed.ResultConsumer
import unnamed.SecurityResult
import unnamed.SecurityWarningEvent
import unnamed.TrackingDataManager
import unnamed.UserIdManager

/**
 * Subclasses supply the billing manager, the config key list, the store JSON and the Google public
 * key that the lifecycle and remote config flows below consume.
 */
abstract class BaseApplication : Application() {
    /**
     * Assigned in onAppStart, which runs from onActivityCreated and therefore before any
     * onActivityStarted call that reaches the in-app update branch of showUpdatePopup.
     */
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Created-minus-destroyed activity count: going from 0 to 1 calls onAppStart, and falling back
     * to 0 calls onAppDestroyed.
     */
    private var counterActivityCreate = 0
    /**
     * The one dialog built by showPopup. It is nulled on cancel, on dismiss and on every activity
     * creation, so isShowPopupOnlyOne only blocks while a dialog of the current activity is
     * tracked.
     */
    private var dialogUpdate: Dialog? = null
    /**
     * Set only when an optional update is offered, so later activity starts skip the check;
     * required updates leave it false and are offered again on every start.
     */
    private var isShowUpdate = false
    /**
     * Keys 0, 1 and 2 mark the connection, purchase-load and product-load warnings as shown;
     * nothing here resets them, so each warning notifies at most once per process.
     */
    private var warningBilling = HashMap<Int, Boolean>()

    /**
     * Every started ComponentActivity observes this and hands each value to initFirst.
     */
    val liveDataResultSecurity = MutableLiveData<SecurityResult>()
    val baseSharePreference: BaseSharePreference by lazy {
        BaseSharePreference(this)
    }

    /**
     * Replaced by a fresh instance in onAppStart and onAppDestroyed, so holders of an older
     * reference stop seeing new values; always read the property again.
     */
    var liveDataFirstInit = MediatorLiveData<InitState>()
    val liveDataFirstInitTimeout = MutableLiveData(false)

    open fun timeoutForFirstInt(): Int {
        return 10
    }

    private val activityCallback = object : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Only the transition to one live activity counts as an app start.
            counterActivityCreate++
            if (counterActivityCreate == 1)
                onAppStart(activity)

            // Drops the reference to a dialog that belonged to an earlier activity so showPopup's
            // single-dialog guard does not block the new one.
            dialogUpdate = null
        }

        override fun onActivitySaveInstanceState(
            activity: Activity, outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Reaching zero means no activity is alive, which triggers the billing stop and the
            // job cancel in onAppDestroyed.
            counterActivityCreate--
            if (counterActivityCreate == 0)
                onAppDestroyed(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            TrackingDataManager.instance.pause()
        }

        override fun onActivityResumed(activity: Activity) {
            TrackingDataManager.instance.resume()
        }

        override fun onActivityStarted(activity: Activity) {
            if (activity is ComponentActivity) {
                // The activity is the lifecycle owner, so this observer is removed when the
                // activity is destroyed.
                billingManager.statusLiveData.observe(activity) {
                    if (it.connectionStatus == BillingStatus.CONNECT_FAIL || it.connectionStatus == BillingStatus.STOP_CONNECT) {
                        // A missing key reads as null, so `!= true` treats a never-shown warning
                        // the same as false.
                        if (warningBilling[0] != true) {
                            showNotificationWaring(
                                activity,
                                content = getString(R.string.string_payment_connect_failed),
                                type = PopupEnum.CONNECT
                            )
                            warningBilling[0] = true
                            // Returning here shows at most one notification per emission. Example:
                            // a status with both CONNECT_FAIL and LOAD_PURCHASE_FAIL notifies
                            // about the connection first, and the purchase warning waits for a
                            // later emission.
                            return@observe
                        }
                    }

                    if (it.purchaseStatus == BillingStatus.LOAD_PURCHASE_FAIL) {
                        if (warningBilling[1] != true) {
                            showNotificationWaring(
                                activity,
                                content = getString(R.string.string_load_payment_fail),
                                type = PopupEnum.PURCHASE
                            )
                            warningBilling[1] = true
                            return@observe
                        }
                    }

                    if (it.productStatus == BillingStatus.LOAD_PRODUCT_FAIL) {
                        if (warningBilling[2] != true) {
                            showNotificationWaring(
                                activity,
                                content = getString(R.string.string_load_product_fail),
                                type = PopupEnum.PRODUCT
                            )
                            warningBilling[2] = true
                            return@observe
                        }
                    }
                }
                billingManager.errorLiveData.observe(activity) {
                    // An empty message is treated as "no error", which is also how the reset
                    // values posted below are skipped.
                    if (it.message.isEmpty()) {
                        return@observe
                    }

                    when (it.status) {
                        VerifyStatus.VERIFY_SKIP_RETRY -> {
                            showNotificationWaring(
                                activity,
                                content = it.message,
                                type = PopupEnum.VERIFY
                            )
                            // Replaces the handled error as the latest value, so an observer added
                            // on the next activity start is not handed the same error again.
                            billingManager.errorLiveData.postValue(BillingError())
                        }

                        VerifyStatus.VERIFY_FAIL -> {
                            showNotificationWaring(
                                activity,
                                it.message,
                                type = PopupEnum.VERIFY_FAIL
                            )
                            billingManager.errorLiveData.postValue(BillingError())
                        }

                        else -> {}
                    }
                }
            }

            if (activity is ComponentActivity) {
                // Every activity start re-checks the forced-update rule against the installed
                // versionCode.
                showUpdatePopup(activity, getPackageManager().getPackageInfo(packageName, 0).versionCode)
                liveDataResultSecurity.observe(activity) {
                    initFirst(activity, it)
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {}
    }

    /**
     * Subclasses overriding this must call super, or appUpdateManager is never assigned. On API 33
     * and later it asks, through RxBus, for the runtime notification permission that
     * showNotificationWaring needs, with a no-op result callback.
     */
    open fun onAppStart(activity: Activity) {
        liveDataFirstInit = MediatorLiveData<InitState>()
        appUpdateManager = AppUpdateManagerFactory.create(this@BaseApplication)
        firstSetup(this@BaseApplication)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            RxBus.post(
                PermissionRequest(
                    mutableListOf("android.permission.POST_NOTIFICATIONS"), {})
            )
        }
    }

    abstract fun allowLoggingEventTracking(): Boolean

    abstract fun remoteConfigFetched(
        loadFromPreviousVersion: Boolean,
        configUpdated: Boolean,
        fetchSuccess: Boolean
    )

    fun reloadRemoteConfig(retry: Boolean = true, g: ((Boolean) -> Unit)? = null) {
        // Proceeds when the network check passes or a Firebase app is already initialized;
        // otherwise both the caller and the subclass are told the fetch failed.
        if (ensureNetworkOrReload(this) || FirebaseApp.getApps(this).isNotEmpty()) {
            val remoteConfig = Firebase.remoteConfig
            // The subclass keys come first, followed by the library keys; after the fetch, each
            // pair's second holds the current value that the code below reads.
            val lastData = getRemoteConfigList().asSequence()
                .plus(RemoteConfigKeys.trackingConfig())
                .plus(RemoteConfigKeys.forceUpdate())
                .plus(RemoteConfigKeys.additionalConfig())
                .plus(RemoteConfigKeys.binaryEncryption())
                .plus(RemoteConfigKeys.saveUserIdEnabled())
                .plus(RemoteConfigKeys.revenueThreshold())
                .plus(RemoteConfigKeys.billingAutoShow())
                .plus(RemoteConfigKeys.securityConfig())
                .plus(RemoteConfigKeys.subscriptionSkus())
                .toList()
            RemoteConfigManager.fetchRemoteConfig(
                remoteConfig,
                lastData,
                getRemoteConfigDefault(),
                retry
            ) { loadFromPreviousVersion, configUpdated, fetchSuccess ->
                logMessage("reloadRemoteConfig $fetchSuccess")
                // Runs even when the fetch failed, so billing picks up whatever values the keys
                // hold, such as cached or default ones.
                updateBillingConfig()

                if (fetchSuccess) {
                    SecurityChecker(this, getPublicKeyOfGoogle()).checkSecurity(
                        RemoteConfigKeys.securityConfig().second.toString()
                    )
                    baseSharePreference.setRemoteConfigLoaded(true)
                    EventLogger.setTrackingConfig(
                        castTo<String>(
                            RemoteConfigKeys.trackingConfig().second
                        )
                    )

                    // The LOG_FIRST_OPEN flag persists across launches, so first_open is logged
                    // once per install rather than once per fetch.
                    val firstOpenLogged = castTo<Boolean>(
                        sharedPreferences(baseSharePreference.context).getBoolean("LOG_FIRST_OPEN", false)
                    )
                    if (!firstOpenLogged) {
                        logMessage("Logging first_open")
                        EventLogger.log(FirstOpenEvent())
                        baseSharePreference.storeData("LOG_FIRST_OPEN", true)
                    }

                    // The user id is written to Firestore on the IO dispatcher only when
                    // non-empty; stream errors are swallowed by IgnoreErrorConsumer.
                    if (castTo<Boolean>(RemoteConfigKeys.saveUserIdEnabled().second)) {
                        UserIdManager.observeUserId(this)
                            .subscribe(ResultConsumer<String> {
                                if (it.isNotEmpty()) {
                                    CoroutineScope(Dispatchers.IO).launch {
                                        FireStoreDb.instance.saveUserId(getFireDatabaseId(), it, this@BaseApplication)
                                    }
                                }
                            }, IgnoreErrorConsumer)
                    }

                    // Reading through Number accepts both integer and decimal config values before
                    // converting to Float.
                    BaseEventTrackingManager.instance?.updateRevenueThreshold(
                        castTo<Number>(RemoteConfigKeys.revenueThreshold().second).toFloat())
                }

                // On success the order is: subclass callback, then the RxBus event, then the
                // caller's g at the end.
                remoteConfigFetched(loadFromPreviousVersion, configUpdated, fetchSuccess)

                RxBus.post(RemoteConfigLoadedEvent(loadFromPreviousVersion, fetchSuccess))

                UserIdManager.getUserId(this)?.let {
                    FirebaseCrashlytics.getInstance().setUserId(it)
                }

                try {
                    val listBinary = castTo<String>(RemoteConfigKeys.binaryEncryption().second)
                    // An empty value becomes "{}", an empty map. Malformed JSON or a failed cast
                    // is caught here, so it cannot stop g from being invoked.
                    TrackingDataManager.instance.setBinaryConfig(Gson().fromJson<HashMap<String, String>>(listBinary.ifEmpty { "{}" }, RemoteConfigTypeToken().type))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                g?.invoke(fetchSuccess)
            }
        } else {
            // The failure path calls g before remoteConfigFetched, the reverse of the success
            // order.
            g?.invoke(false)
            remoteConfigFetched(loadFromPreviousVersion = false, configUpdated = false, fetchSuccess = false)
        }

    }

    fun restartBillingManager() {
        // Stops first so that start runs with the SKU and auto-show values just reapplied from
        // remote config.
        println("BaseApplication restartBillingManager")
        billingManager.stop()
        updateBillingConfig()
        billingManager.start(getPublicKeyOfGoogle(), jsonVerifyPurchase)
    }

    open fun onAppDestroyed(activity: Activity) {
        // Catches any failure, but an exception from stop skips the LiveData reset and the job
        // cancel that follow.
        try {
            billingManager.stop()
            liveDataFirstInit = MediatorLiveData<InitState>()

            reloadJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles three security types; any other type does nothing. Both popup types log a
     * SecurityWarningEvent first, using an empty version name when package info is unavailable.
     */
    private fun initFirst(
        context: Activity,
        data: SecurityResult
    ) {
        when (data.type) {
            SecurityType.CHECK_EVENT_POPUP_SECURITY -> {
                BaseEventTrackingManager.instance?.logEvent(SecurityWarningEvent(getPackageInfoOrNull(this)?.versionName ?: ""))
                // isRequire true makes the dialog non-cancelable and hides its negative button, so
                // the only action left is opening the store.
                showPopup(
                    context,
                    isRequire = true,
                    {},
                    false,
                    R.style.AlertDialogCustomRed,
                    data.title,
                    data.content
                )
            }

            SecurityType.CHECK_EVENT_CRASH -> {
                BaseEventTrackingManager.instance?.logEvent(SecurityWarningEvent(getPackageInfoOrNull(this)?.versionName ?: ""))
                // Logs the warning, then ends the whole process with status 0.
                exitProcess(0)
            }

            SecurityType.CHECK_EVENT_POPUP -> {
                BaseEventTrackingManager.instance?.logEvent(SecurityWarningEvent(getPackageInfoOrNull(this)?.versionName ?: ""))
                // Uses showPopup's default title and content strings instead of texts from the
                // security result.
                showPopup(context, isRequire = true, {}, false, R.style.AlertDialogCustomRed)
            }

            else -> {}
        }
    }

    abstract val jsonVerifyPurchase: Int

    abstract val billingManager: BillingClientManager

    /**
     * Used as the subscription SKU list only when the remote list parses to empty.
     */
    open fun getSubscriptionExtras(): ArrayList<String> {
        return arrayListOf()
    }

    /**
     * Copies auto-show and subscription SKUs from remote config, then adds the direct-store and
     * IAP SKUs with duplicates removed. Example: store items [a, b] and IAP items [b, c] give [a,
     * b, c].
     */
    private fun updateBillingConfig() {
        billingManager.autoShow =
            castTo(RemoteConfigKeys.billingAutoShow().second)

        val filter = RemoteConfigKeys.ListParser.parse(
            castTo<String>(
                RemoteConfigKeys.subscriptionSkus().second
            )
        )
        billingManager.updateSubscriptionSkus(ArrayList(filter.ifEmpty { getSubscriptionExtras() }))

        billingManager.addSkus(
            StoreConfigItem.fromJson(getDirectStoreJsonConfig()).flatMap { it.items }
                .plus(IAPItem.parseList(getIapItemJsonConfig()).map { it.item })
                .distinct()
        )
    }

    abstract fun applyTestVersion(): Boolean

    abstract fun getRemoteConfigList(): List<MyPair<String, Any>>

    abstract fun getRemoteConfigDefault(): Int?

    private fun forceUpdate(): ForceUpdateModel {
        val forceUpdateBinary = RemoteConfigKeys.forceUpdate().second.toString()
        // An empty remote value falls back to the library's default force-update JSON.
        return ForceUpdateModel.fromJson2(forceUpdateBinary.ifEmpty { DefaultRemoteConfig.forceUpdateJson() })
    }

    abstract fun getDirectStoreJsonConfig(): String

    abstract fun getIapItemJsonConfig(): String

    /**
     * Posts a silent warning notification whose tap, and action button when one is added,
     * broadcasts the PopupEnum name to NotificationReceiver under the "type" extra.
     */
    private fun showNotificationWaring(
        context: Context,
        title: String = context.getString(R.string.string_error),
        content: String = context.getString(R.string.string_payment_failed),
        type: PopupEnum = PopupEnum.VERIFY
    ) {
        val intent = Intent(context, NotificationReceiver::class.java)
        intent.putExtra("type", type.name)
        // Request code 0 with FLAG_CANCEL_CURRENT means each warning replaces the previous pending
        // intent. API 31 and later require a mutability flag, hence FLAG_IMMUTABLE there.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_CANCEL_CURRENT
        )

        // This channel id must match the one created below, or the notification is not shown on
        // API 26 and later.
        val builder = NotificationCompat.Builder(context, "notification_waring").apply {
            setSmallIcon(iconNotification())
            setContentIntent(pendingIntent)
            setContentTitle(title)
            setContentText(content)
            setAutoCancel(true)
            setSilent(true)
            when (type) {
                PopupEnum.VERIFY -> {
                    addAction(
                        R.drawable.ic_warning,
                        context.getString(R.string.string_btn_verify_again),
                        pendingIntent
                    )
                }

                // Connection and load failures get a retry action, while VERIFY_FAIL gets no
                // action and only the tap intent.
                PopupEnum.PRODUCT, PopupEnum.PURCHASE, PopupEnum.CONNECT -> addAction(
                    R.drawable.ic_warning,
                    context.getString(R.string.string_btn_retry),
                    pendingIntent
                )

                else -> {}
            }
            // BigTextStyle lets long error messages show in full when expanded.
            setStyle(NotificationCompat.BigTextStyle(this).bigText(content))
        }
        val notificationManager =
            context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not add a second channel, so calling
            // this on every warning is fine.
            val channel =
                NotificationChannel(
                    "notification_waring",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            // No sound or vibration on the channel, matching setSilent on the notification.
            channel.setSound(null, null)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        // A fixed notification id means a new warning replaces the one on screen instead of
        // stacking.
        notificationManager.notify(AppConstants.minItems, builder.build())
    }

    open fun iconNotification(): Int {
        return R.drawable.ic_warning_lib
    }

    abstract fun getPublicKeyOfGoogle(): String

    /**
     * Builds an update or warning dialog and tracks it in dialogUpdate; with isShowPopupOnlyOne,
     * it returns early while one is already tracked.
     */
    private fun showPopup(
        context: Activity,
        isRequire: Boolean,
        btnListener: (() -> Unit)? = null,
        isShowPopupOnlyOne: Boolean = false,
        i: Int = R.style.AlertDialogCustom,
        title: String = context.getString(R.string.string_warning),
        content: String = context.getString(R.string.string_content_update),
        force: ForceUpdateModel? = null
    ) {
        if (isShowPopupOnlyOne && dialogUpdate != null) {
            return
        }

        val builder = AlertDialog.Builder(context, i)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(R.string.string_btn_update, null)
            .setNegativeButton(R.string.string_btn_no_thank) { dialog, _ ->
                dialog.dismiss()
                btnListener?.let { it() }
            }
            .setIcon(android.R.drawable.ic_dialog_alert)
        dialogUpdate = builder.create()

        dialogUpdate?.let {
            it.setCanceledOnTouchOutside(!isRequire)
            it.setCancelable(!isRequire)
            it.setOnShowListener { dialog ->
                val d = dialog as AlertDialog
                d.getButton(AlertDialog.BUTTON_NEGATIVE).visibility =
                    if (isRequire) View.GONE else View.VISIBLE
                d.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    // Any style other than the default gets white positive-button text, as on the
                    // red security dialogs.
                    if (i != R.style.AlertDialogCustom) {
                        setTextColor(Color.WHITE)
                    }
                    setOnClickListener {
                        // A missing model or url becomes an empty string before calling
                        // openInPlayStore.
                        val packageName = force?.url ?: ""
                        if (packageName.isEmpty()) {
                            context.openInPlayStore("")
                        } else {
                            context.openInPlayStore(packageName)
                        }
                    }
                }
            }
            it.setOnCancelListener {
                dialogUpdate = null
            }
            it.setOnDismissListener {
                dialogUpdate = null
            }
            it.show()
        }
    }

    /**
     * Returns true only when no update is due. It returns false if an optional prompt was already
     * offered, or after starting a popup or in-app update. Example: isForceUpdate true, rule
     * matched, isRequire false, isShowPopup false sets isShowUpdate, starts the flexible flow and
     * returns false.
     */
    fun showUpdatePopup(
        context: Activity,
        versionCode: Int,
        btnListener: (() -> Unit)? = null
    ): Boolean {
        if (isShowUpdate) {
            return false
        }
        val forceUpdateModel = forceUpdate()

        if (forceUpdateModel.isForceUpdate && shouldForceUpdate(
                forceUpdateModel,
                versionCode
            )
        ) {
            // Only optional updates are remembered, so a required update keeps prompting until the
            // version changes.
            if (!forceUpdateModel.isRequire) {
                isShowUpdate = true
            }
            if (forceUpdateModel.isShowPopup) {
                showPopup(context, forceUpdateModel.isRequire, btnListener, force = forceUpdateModel)
            } else {
                if (forceUpdateModel.isRequire) {
                    InAppUpdate.setImmediateUpdateV2(appUpdateManager, context)
                } else {
                    InAppUpdate.setFlexibleUpdateV2(appUpdateManager, context)
                }
            }
            return false
        }
        return true
    }

    open fun getFireDatabaseId(): String? {
        return null
    }

    private fun initLifecycle() {
        registerActivityLifecycleCallbacks(activityCallback)
    }

    private fun unregister() {
        unregisterActivityLifecycleCallbacks(activityCallback)
    }

    @CallSuper
    override fun onCreate() {
        // Callbacks are registered before super.onCreate so no activity creation is missed.
        initLifecycle()
        instance = this
        super.onCreate()
        try {
            // On API 28 and later each non-main process gets its own WebView data directory
            // suffix, because processes cannot share one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName: String = getProcessName()
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Started here too, for hosts that don't run FirebaseInitProvider; a started app is kept.
        FirebaseApp.initializeApp(this)
        // allowLoggingEventTracking is called here, during onCreate, so an override must not
        // depend on state the subclass sets later in its own onCreate.
        BaseEventTrackingManager.initialize(
            this,
            Firebase.analytics,
            null,
            allowLogEvent = allowLoggingEventTracking()
        )

        // The meta-data value names an asset file of tracking events; when the key is absent,
        // nothing is loaded.
        readMetaDataString(this, "EVENT_TRACKING_DATA")?.let {
            val inputStream =
                assets.open(it)
            TrackingDataManager.instance.loadEvents(this, inputStream)
        }
    }

    open fun baseAdsManager(): AdsManager? {
        return null
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed right after the base context is attached, before onCreate runs.
        MultiDex.install(this)
    }

    abstract fun getReferrerManager(): InstallReferrerTracker?

    companion object {
        // The subclass captures the generic map type so Gson can build a HashMap<String, String>.
        private class RemoteConfigTypeToken : TypeToken<HashMap<String, String>>()

        // Error consumer used for the user-id stream; errors are received and discarded.
        object IgnoreErrorConsumer : ResultConsumer<Throwable> {
            override fun accept(t: Throwable) {
                onError(t)
            }

            private fun onError(it: Throwable) {
            }
        }
        // Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
        lateinit var instance: BaseApplication
    }
}
