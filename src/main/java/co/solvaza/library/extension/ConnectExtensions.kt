/*
 * Loads remote config and billing at startup, and keeps reloading them in the background until
 * they succeed or retry limits run out. firstSetup starts both loads and a countdown, then feeds
 * their LiveData into liveDataFirstInit. That state is marked complete once remote config,
 * products and purchases all report success, or timed out if the countdown finishes first.
 * checkReloadData runs flowReloadData in a single background job: each run reads the current
 * statuses, starts the reloads still needed, and throws so it is re-run after a delay. The
 * file-level retry counters and reloadJob are shared by these functions and by
 * ensureNetworkOrReload.
 */
package co.solvaza.library.extension

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import co.solvaza.library.managers.LayoutProvider
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.objects.ERROR_BILLING
import co.solvaza.library.objects.ERROR_FIREBASE
import co.solvaza.library.objects.ERROR_NETWORK
import co.solvaza.library.objects.RemoteConfigStatus
import co.solvaza.library.utils.NetworkUtil
import co.solvaza.library.views.BaseApplication
import co.solvaza.library.views.BaseApplication.Companion.instance
import co.solvaza.library.worker.ServiceWorker
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch
import unnamed.AppConstants.retryCount
import unnamed.AppConstants.sampleCount
import unnamed.BillingState
import unnamed.FirstInitState
import unnamed.RemoteConfigHolder

/**
 * purchaseRetryCount counts extra purchase queries made while purchases loaded but hasPurchases is
 * false, capped by retryCount. purchaseFailRetryCount counts queries made after
 * LOAD_PURCHASE_FAIL, capped by sampleCount. flowReloadData resets every counter here to zero
 * whenever it finds no network.
 */
var purchaseRetryCount = 0
var purchaseFailRetryCount = 0

/**
 * Counters for billing reconnects, product queries and remote config reloads; flowReloadData
 * compares each against sampleCount.
 */
var connectRetryCount = 0
var productRetryCount = 0
var firebaseRetryCount = 0

/**
 * The one coroutine running the reload loop; a new loop is started only when this is null or no
 * longer active.
 */
var reloadJob: Job? = null
/**
 * Set true when a reload run finds no network; a later run with remote config loaded shows an ad
 * or clears it.
 */
val reloadPending = MutableLiveData<Boolean>()

fun RemoteConfigStatus?.isReadyForFirstInit(m: BillingState?): Boolean {
    return isFirstInitComplete(this, m)
}

/**
 * The fixed unique name with REPLACE means a new request replaces any pending one instead of
 * queueing beside it, and the worker waits for a connected network.
 */
fun scheduleReloadData(context: Context) {
    val workRequest = OneTimeWorkRequest.Builder(ServiceWorker::class.java)
        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        .build()

    val workId = "RELOAD_DATA_SERVICE"

    WorkManager.getInstance(context)
        .beginUniqueWork(workId, ExistingWorkPolicy.REPLACE, workRequest)
        .enqueue()
}

fun BaseApplication.checkReloadData(context: Context) {
    // Prevents two reload loops from running at once.
    if (reloadJob?.isActive == true) return
    reloadJob = CoroutineScope(Dispatchers.IO).launch {
        // The delay happens for every failure: 5 s after ERROR_NETWORK, 10 s otherwise. Only an
        // IOException re-runs the flow; any other cause reaches catch, which ends the loop without
        // emitting.
        flowReloadData(this@checkReloadData).retryWhen { cause, _ ->
            delay(if (cause is ERROR_NETWORK) 5_000L else 10_000L)
            cause is IOException
        }.catch { e ->
            e.message
        }.collect {
            it.toString()
            // Cancelling the launched job makes reloadJob inactive, so a later call can start a
            // fresh loop; the status check below still runs.
            cancel()
            val value = instance.billingManager.statusLiveData.value
            // The notification is cancelled only when connection, purchases and products all
            // succeeded; otherwise the loop just ends.
            if (value?.connectionStatus != BillingStatus.CONNECTED
                || value.purchaseStatus != BillingStatus.LOAD_PURCHASE_SUCCESS
                || value.productStatus != BillingStatus.LOAD_PRODUCT_SUCCESS
            ) {
                return@collect
            }
            cancelNotification(context)
        }
    }
}

/**
 * A null billing state always yields false.
 */
fun isFirstInitComplete(resultFirebase: RemoteConfigStatus?, resultBilling: BillingState?): Boolean {
    return resultFirebase == RemoteConfigStatus.LOAD_SUCCESS
            && resultBilling?.productStatus == BillingStatus.LOAD_PRODUCT_SUCCESS
            && resultBilling.purchaseStatus == BillingStatus.LOAD_PURCHASE_SUCCESS
}

fun BaseApplication.firstSetup(app: BaseApplication) {

    // Emits false at once and true after timeoutForFirstInt() seconds
    val timeoutJob = CoroutineScope(Dispatchers.IO).launch {
        // For example, a timeout of 10 posts false at once and true after ten 1-second delays; 0
        // or less posts true right after false.
        flow {
            emit(false)
            var remaining = this@firstSetup.timeoutForFirstInt()
            while (remaining > 0) {
                delay(1000)
                remaining -= 1
            }
            emit(true)
        }
            .collect { liveDataFirstInitTimeout.postValue(it) }
    }

    CoroutineScope(Dispatchers.Main).launch {
        getReferrerManager()?.run { fetchInstallReferrer() }
        // The version is "0" in test mode, otherwise the package versionName, or an empty string
        // when package info is unavailable.
        LayoutProvider.setAppVersion(if (applyTestVersion()) "0" else getPackageInfoOrNull(this@firstSetup)?.versionName.orEmpty())
        app.reloadRemoteConfig(false)
        app.restartBillingManager()
    }

    // This and onBillingComplete mirror each other: whichever source changes last, once both are
    // ready, stops the countdown and marks the state complete.
    val onConfigComplete: (RemoteConfigStatus) -> Unit = onConfigComplete@{ remote ->
        val billing = billingManager.statusLiveData.value
        if (!remote.isReadyForFirstInit(billing)) return@onConfigComplete
        // The current state object is mutated in place before being posted, so its flags change
        // even before the post is delivered.
        val state = liveDataFirstInit.value ?: FirstInitState()
        // Completion happens once, and a state that already timed out is never turned into a
        // completed one.
        if (state.isComplete || state.isTimedOut) return@onConfigComplete
        timeoutJob.cancel()
        state.remoteStatus = remote
        state.billingState = billingManager.statusLiveData.value
        state.isComplete = true
        liveDataFirstInit.postValue(state)
    }

    val onBillingComplete: (BillingState?) -> Unit = onBillingComplete@{ billing ->
        val remote = RemoteConfigHolder.remoteConfigStatus.value
        if (!remote.isReadyForFirstInit(billing)) return@onBillingComplete
        val state = liveDataFirstInit.value ?: FirstInitState()
        if (state.isComplete || state.isTimedOut) return@onBillingComplete
        timeoutJob.cancel()
        state.remoteStatus = RemoteConfigHolder.remoteConfigStatus.value
        state.billingState = billing
        state.isComplete = true
        liveDataFirstInit.postValue(state)
    }

    val onTimeoutComplete: (Boolean?) -> Unit = onTimeoutComplete@{ isTimeout ->
        val state = liveDataFirstInit.value ?: FirstInitState()
        state.remoteStatus = RemoteConfigHolder.remoteConfigStatus.value
        state.billingState = billingManager.statusLiveData.value
        // The status snapshot above is written even when returning here; only a true timeout on an
        // incomplete state sets isTimedOut and posts.
        if (state.isComplete || !isTimeout!!) return@onTimeoutComplete
        state.isTimedOut = true
        liveDataFirstInit.postValue(state)
    }

    // liveDataFirstInit merges the two load statuses and the countdown; each source routes to its
    // own callback above.
    liveDataFirstInit.addSource(RemoteConfigHolder.remoteConfigStatus) { onConfigComplete(it) }
    liveDataFirstInit.addSource(billingManager.statusLiveData) { onBillingComplete(it) }
    liveDataFirstInit.addSource(liveDataFirstInitTimeout) { onTimeoutComplete(it) }

    // Starts the background reload loop alongside the first loads.
    checkReloadData(app)
}

// Throws while remote config or billing still need reloading, so the collector retries
fun flowReloadData(app: BaseApplication) : Flow<Boolean> {
    return flow {
        // Each retry re-runs this block, so both statuses are read fresh on every attempt.
        val value = app.billingManager.statusLiveData.value
        val firebaseStatusLocal = RemoteConfigHolder.remoteConfigStatus.value
        // Being offline restarts every retry budget, so counting starts over once the network
        // returns.
        if (!ensureNetworkOrReload(app)) {
            reloadPending.postValue(true)
            purchaseRetryCount = 0
            purchaseFailRetryCount = 0
            connectRetryCount = 0
            productRetryCount = 0
            firebaseRetryCount = 0
            throw ERROR_NETWORK()
        }
        // An unloaded or default config always throws ERROR_FIREBASE here, whatever
        // firebaseRetryCount is. Whether the loop runs again depends on the retryWhen check in
        // checkReloadData.
        if (firebaseStatusLocal == RemoteConfigStatus.START || firebaseStatusLocal == RemoteConfigStatus.LOAD_FAIL || firebaseStatusLocal == RemoteConfigStatus.LOAD_DEFAULT) {
            // After a successful reload, a stopped or failed billing connection is restarted;
            // otherwise billing is only refreshed.
            app.reloadRemoteConfig(retry = false, g = { isSuccess ->
                if (isSuccess) {
                    if (reloadPending.value == true) {
                        if (app.baseAdsManager()?.canRequestAds() == true) app.baseAdsManager()?.showAd() else reloadPending.value = false
                    }
                    CoroutineScope(Dispatchers.IO).launch {
                        if (value?.connectionStatus == BillingStatus.STOP || value?.connectionStatus == BillingStatus.CONNECT_FAIL) {
                            app.billingManager.stop()
                            app.billingManager.start(
                                app.getPublicKeyOfGoogle(),
                                app.jsonVerifyPurchase
                            )
                            connectRetryCount++
                        } else app.billingManager.refreshBilling()
                    }
                }
            })

            firebaseRetryCount++
            throw ERROR_FIREBASE()
        }
        if (firebaseStatusLocal == RemoteConfigStatus.LOAD_SUCCESS) {
            if (reloadPending.value == true) {
                if (app.baseAdsManager()?.canRequestAds() == true) app.baseAdsManager()?.showAd() else reloadPending.postValue(false)
            }
            // A reconnect attempt throws so the next run sees the new connection status; after
            // sampleCount attempts it falls through to the other checks.
            if ((value?.connectionStatus == BillingStatus.STOP || value?.connectionStatus == BillingStatus.CONNECT_FAIL)) {
                if (connectRetryCount < sampleCount) {
                    app.billingManager.stop()
                    app.billingManager.start(
                        app.getPublicKeyOfGoogle(),
                        app.jsonVerifyPurchase
                    )
                    connectRetryCount++
                    throw IOException()
                }
            }

            // Product and purchase queries below do not throw; their results are judged by the
            // checks after this branch.
            val skuListLocal =
                if (value?.productStatus == BillingStatus.LOAD_PRODUCT_FAIL) null else app.billingManager.productDetailsLiveData.value
            if (value?.productStatus == BillingStatus.LOAD_PRODUCT_FAIL
                || skuListLocal.isNullOrEmpty()
            ) {
                if (productRetryCount < sampleCount) {
                    app.billingManager.queryAllSkuDetails()
                    productRetryCount++
                }

            }
            if (value?.purchaseStatus == BillingStatus.LOAD_PURCHASE_FAIL) {
                if (purchaseFailRetryCount < sampleCount) {
                    app.billingManager.queryAllPurchases()
                    purchaseFailRetryCount++
                }
            }
            if (value?.purchaseStatus == BillingStatus.LOAD_PURCHASE_SUCCESS) {
                // An empty purchase list after a successful load is queried again up to retryCount
                // times.
                if (purchaseRetryCount < retryCount && !app.billingManager.hasPurchases) {
                    println("BaseApplication $purchaseRetryCount")
                    app.billingManager.queryAllPurchases()
                    purchaseRetryCount++
                }
            }
        }

        // Reached for config statuses not handled above, such as null, and retried until
        // firebaseRetryCount reaches sampleCount.
        if (firebaseStatusLocal != RemoteConfigStatus.LOAD_SUCCESS && firebaseRetryCount < sampleCount) {
            throw IOException()
        }

        val skuListLocal =
            if (app.billingManager.skusList.isEmpty()) null else app.billingManager.productDetailsLiveData.value
        // Either budget left keeps retrying: with sampleCount 3, productRetryCount 3 and
        // connectRetryCount 1, this still throws.
        if (skuListLocal.isNullOrEmpty() && (connectRetryCount < sampleCount || productRetryCount < sampleCount)) {
            throw IOException()
        }
        // ERROR_BILLING is raised while the purchase budget remains and no purchases are known.
        if (purchaseRetryCount < retryCount && !app.billingManager.hasPurchases) {
            throw ERROR_BILLING()
        }
        // Here both budgets must remain; exhausting either lets the flow go on.
        if (value?.purchaseStatus != BillingStatus.LOAD_PURCHASE_SUCCESS) {
            if (connectRetryCount < sampleCount
                && purchaseFailRetryCount < sampleCount
            ) {
                throw IOException()
            }
        }
        if (value?.productStatus != BillingStatus.LOAD_PRODUCT_SUCCESS) {
            if (connectRetryCount < sampleCount && productRetryCount < sampleCount) {
                throw IOException()
            }
        }
        // Reached only when every check passed or its budget ran out; the single emission ends the
        // loop in checkReloadData.
        emit(true)
    }
}

/**
 * Returns null when the manifest has no meta-data bundle or the key is absent, and throws if the
 * package itself is not found.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun readMetaDataString(context: Context, key: String): String? {
    val info = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    return info.metaData?.getString(key)
}

fun ensureNetworkOrReload(context: Context?): Boolean {
    val hasNetwork = NetworkUtil.isNetworkAvailable(context)
    if (!hasNetwork) {
        // Inside a running loop reloadJob is active, so this starts a loop only when called from
        // elsewhere.
        if (reloadJob?.isActive != true && context != null) instance.checkReloadData(context)
    }
    return hasNetwork
}
