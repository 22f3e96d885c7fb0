/*
 * Base for view-bound fragments that routes billing state and ad requests to subclasses. In
 * onViewCreated it observes the billing manager's purchase and product-details LiveData and
 * forwards them to the overridable hooks hasPurchases and onLoadedPackagePrice. It then calls
 * setupDataObserver, so subclasses register their own observers after the billing ones. Ad calls
 * go through the host activity only when it implements AdsHost.
 */
package com.solrilin.ai.writer.bases

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.views.base.CommonBaseFragment
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.models.EventInterstitialAds
import org.koin.android.ext.android.getKoin
import unnamed.AdsHost
import unnamed.Logger2

abstract class BaseFragment<VB : ViewBinding>(clazz: Class<VB>) : CommonBaseFragment<VB>(clazz) {

    /**
     * Resolved from Koin on first access through fetchPreference, then reused for the fragment's
     * lifetime.
     */
    private val preference: BaseSharePreference by lazy {
        getKoin().get<BaseSharePreference>()
    }

    /**
     * Skips the block when the fragment is not visible; any exception is logged and swallowed, so
     * callers never see it.
     */
    fun inFragmentVisible(block: () -> Unit) {
        if (isVisible) {
            try {
                block.invoke()
            } catch (e: Exception) {
                Logger2.log(e.toString())
            }
        }
    }

    fun fetchPreference() = preference

    fun isPremiumAccount(): Boolean {
        return MainApplication.getInstance().isPremiumAccount()
    }

    open fun setupDataObserver() {

    }

    open fun hasPurchases(isPurchase: Boolean) {

    }

    open fun onLoadedPackagePrice(isEmpty: Boolean) {

    }

    fun isPackedPriceLoadedEmpty() = MainApplication.getInstance().isPackedPriceLoadedEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mainApplication = MainApplication.getInstance()
        // Bound to viewLifecycleOwner so these observers are dropped when the view is destroyed
        // and not duplicated when it is recreated.
        mainApplication.billingManager.purchasedLiveData.observe(viewLifecycleOwner, { isPurchase ->
            Logger2.log("getBillingManager fragment isPremium $isPurchase")
            hasPurchases(isPurchase!!)
        })

        mainApplication.billingManager.productDetailsLiveData.observe(viewLifecycleOwner, {
            onLoadedPackagePrice(it.isEmpty())
        })
        setupDataObserver()
    }

    /**
     * If the activity is not an AdsHost, nothing happens and neither callback runs.
     */
    fun showAdsRewards(onFailed: () -> Unit, onSuccess: () -> Unit) {
        (activity as? AdsHost)?.showAdsRewards(onFailed, onSuccess)
    }

    fun showInterstitialAds(event: EventInterstitialAds) {
        (activity as? AdsHost)?.showInterstitialAdsWithView(view, event)
    }

    abstract override fun setupView(savedInstanceState: Bundle?)
}
