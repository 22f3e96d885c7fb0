/*
 * Base screen that ties each activity to the purchase state and the ad consent flow. On every
 * start it waits for reloadPending to report false, then requests consent through MultiAdsManager.
 * The two consent callbacks either switch ads off, or switch them on and reinitialise them for
 * non-premium users, and then call onShowConsentFormCompleted. setupView observes the
 * application's purchase LiveData and pushes each value into the application's premium and ad
 * flags before handing it to hasPurchases.
 */
package com.solrilin.ai.writer.bases

import android.content.Context
import android.os.Bundle
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.reloadPending
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.managers.MultiAdsManager
import co.solvaza.library.views.base.CommonBaseActivity
import com.solrilin.ai.writer.MainApplication
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.koin.android.ext.android.inject
import unnamed.AppRemoteConfig
import unnamed.Logger2
import unnamed.PremiumAware
import unnamed.StoreConfig

abstract class BaseActivity<VB : ViewBinding>(clazz: Class<VB>) : CommonBaseActivity<VB>(clazz) {

    private val multiAdsManager: MultiAdsManager by inject()
    private val billingClientManager: BillingClientManager by inject()
    override val billingManager: BillingClientManager get() = billingClientManager

    open fun onShowConsentFormCompleted() {}

    /**
     * Called on every purchase update from setupView, after the application flags and quota have
     * been updated.
     */
    abstract fun hasPurchases(isPremium: Boolean)

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the context so that view inflation goes through ViewPump; a null base is passed on
        // as null.
        super.attachBaseContext(newBase?.let { ViewPumpContextWrapper.wrap(it) })
    }

    override fun onStart() {
        // An object expression is used instead of a lambda so that this refers to the observer,
        // which lets it unregister itself. A fresh observer is added on each start and removed
        // after the first false value.
        reloadPending.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                if (!value) {
                    showConsentForm()
                    reloadPending.removeObserver(/* observer = */ this)
                }
            }
        })
        super.onStart()
    }

    override fun setupView(savedInstanceState: Bundle?) {
        val appContext = MainApplication.getInstance()
        appContext.billingManager.purchasedLiveData.observe(this) { isPremiumAccount ->
            Logger2.log("getBillingManager activity isPremium $isPremiumAccount")
            (appContext as? PremiumAware)?.setPremiumAccount(isPremiumAccount)
            (appContext as? AdsController)?.setShowAd(!isPremiumAccount)
            // Premium accounts get their quota reset on every premium update.
            if (isPremiumAccount) {
                appContext.fetchQuotaManager().resetQuota()
            }
            hasPurchases(isPremiumAccount)
        }
    }

    fun showConsentForm() {
        // makes sure the consent callback reports completion only once
        var skipReloadAd = false
        multiAdsManager.requestConsent(
            this,
            AppRemoteConfig.isNeedShowConsent(),
            StoreConfig.getPrivacyPolicyUrl(),
            StoreConfig.getTermsOfServiceUrl(),
            "",
            0,
            {
                // This callback turns ads off and reports completion without the once-only guard
                // used in the other callback.
                multiAdsManager.setAdsEnabled(false)
                this@BaseActivity.onShowConsentFormCompleted()
            },
            {
                val appContext = MainApplication.getInstance()
                val isPremium = appContext.isPremiumAccount()
                // Ads are enabled and the ads manager is initialised only for non-premium
                // accounts.
                if (!isPremium) {
                    multiAdsManager.setAdsEnabled(true)
                    appContext.initAdsManager()
                }
                if (!skipReloadAd) {
                    skipReloadAd = true
                    onShowConsentFormCompleted()
                }
            }
        )
    }

    fun statusBarTintToDarkTheme() {
        try {
            val window = window ?: return
            val windowInsetsControllerCompat =
                WindowInsetsControllerCompat(window, window.decorView)
            // False asks for light status bar icons, which suit a dark background; any failure is
            // only printed.
            windowInsetsControllerCompat.isAppearanceLightStatusBars = false
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }


}
