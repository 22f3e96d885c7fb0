/*
 * Runs a background reload of app data from a WorkManager worker and reports success without
 * waiting for it. The reload runs in a detached IO coroutine kept in the shared reloadJob. After
 * the first emitted value the coroutine stops itself and clears a notification if billing looks
 * ready.
 */
package co.solvaza.library.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import co.solvaza.library.extension.cancelNotification
import co.solvaza.library.extension.flowReloadData
import co.solvaza.library.extension.reloadJob
import co.solvaza.library.objects.BillingStatus
import co.solvaza.library.objects.ERROR_NETWORK
import co.solvaza.library.views.BaseApplication
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.launch

class ServiceWorker(
    private val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Success is returned even if the reload later fails, since that work outlives this call.
     */
    override fun doWork(): Result {
        checkReloadData(appContext)
        return Result.success()
    }

    private fun checkReloadData(context: Context) {
        // Skips starting a reload while an earlier one is still active, so repeated runs share one
        // job.
        reloadJob?.takeIf { it.isActive }?.let { return }
        reloadJob = (CoroutineScope(Dispatchers.IO).launch {
            flowReloadData(context as BaseApplication).retryWhen { cause, _ ->
                // Always wait before deciding; only I/O failures are retried
                if (cause is ERROR_NETWORK) {
                    delay(5000L)
                } else {
                    delay(10000L)
                }
                cause is IOException
            }.catch {
            }.collect {
                // Only the first value is handled; the lines below still run because they never
                // suspend.
                cancel()
                val value = BaseApplication.instance.billingManager.statusLiveData.value
                if (value?.connectionStatus == BillingStatus.CONNECTED && value.purchaseStatus == BillingStatus.LOAD_PURCHASE_SUCCESS && value.productStatus == BillingStatus.LOAD_PRODUCT_SUCCESS) {
                    cancelNotification(context)
                }
            }
        })
    }
}
