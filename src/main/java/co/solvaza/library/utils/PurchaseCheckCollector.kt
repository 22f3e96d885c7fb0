/*
 * Collects verification results from checkPurchaseWhenErrorQuery: each result sets the manager's
 * purchased flag, clears the saved purchase on a failed check, and refreshes the holders through
 * reloadPurchases.
 */
package co.solvaza.library.utils

import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.objects.VerifyStatus

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import unnamed.PurchaseData
import unnamed.SkuDetailsHolder
import unnamed.VerifyResult

class PurchaseCheckCollector(
    private val manager: BillingClientManager,
    private val preference: BaseSharePreference,
    private val ref: Ref.ObjectRef<PurchaseData>,
    private val skuDetailList: List<SkuDetailsHolder>

) : FlowCollector<VerifyResult> {
    override suspend fun emit(value: VerifyResult) {
        try {
            // IGNORE counts as purchased along with SUCCESS, so a result that could not be checked
            // keeps the user's access.
            manager.hasPurchases =
                value.status == VerifyStatus.VERIFY_SUCCESS || value.status == VerifyStatus.VERIFY_IGNORE
            if (!manager.hasPurchases) {
                // The saved record is cleared and read again through the shared Ref, so the
                // premium id passed below comes from the cleared data.
                savePurchaseInfo(null, preference)
                ref.element = preference.getPurchaseData()
            }
            manager.reloadPurchases(
                skuDetailList,
                ref.element.products?.lastOrNull()
            )
        } catch (e: Exception) {
            // Exceptions are caught here so that one failed refresh does not cancel the collecting
            // coroutine.
            e.fillInStackTrace()
        }
    }

}
