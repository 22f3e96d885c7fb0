/*
 * Returns a StoreViewModelCommon built from the application and billing manager, whatever
 * modelClass is requested; the result is cast unchecked to T, so callers should ask for that
 * class.
 */
package co.solvaza.library.views.store

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.solvaza.library.managers.BillingClientManager

class StoreVMFactory(val app: Application, private val billingClientManager: BillingClientManager) :
    ViewModelProvider.AndroidViewModelFactory(app) {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return StoreViewModelCommon(
            app = app,
            billingClientManager = billingClientManager,
        ) as T
    }
}
