/*
 * Base for direct-store screens that fills in the ad host hooks, wraps the context with ViewPump,
 * opens the legal and cancel links and handles clicks on purchase items. Rewarded ads go to the
 * application when it is an AdsController, while the open-app, banner and interstitial hooks do
 * nothing here. onSkuInfoItemClick chooses between starting a purchase and opening the
 * subscription page, based on the item's purchases and the user's in-app holdings.
 */
package com.solrilin.ai.writer.ui.direct_store

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.vibrateWithDefaults
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.directStore.CommonDirectStoreActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.AdsController
import com.solrilin.ai.writer.models.EventInterstitialAds
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import unnamed.ActivityUtils
import unnamed.AdsHost
import unnamed.AppRemoteConfig
import unnamed.DimensionUtils

abstract class BaseDirectStoreActivity<T: ViewBinding>(
    clazz: Class<T>
) : CommonDirectStoreActivity<T>(clazz), AdsHost {
    abstract override fun setupView(savedInstanceState: Bundle?)

    // implement interstitial ads

    override fun showInterstitialAdsWithView(view: View?, event: EventInterstitialAds?) {
    }

    /**
     * When the application is not an AdsController, the call is skipped and neither callback runs.
     */
    override fun showAdsRewards(onFailed: () -> Unit, onSuccess: () -> Unit) {
        (MainApplication.getInstance() as? AdsController)?.showAdsRewards(this, onFailed, onSuccess)
    }

    override fun showOpenAppAds(
        onAdsShowing: ((Boolean) -> Unit)?,
        onAdsDismiss: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean? {
        return null
    }

    override fun attachBaseContext(newBase: Context?) {
        // A null base context is passed on unwrapped; otherwise the ViewPump wrapper sits between
        // the activity and its base context.
        super.attachBaseContext(
            newBase?.let {
                ViewPumpContextWrapper.wrap(
                    it
                )
            })
    }

    /**
     * Parsed from HTML again on every read, in legacy mode.
     */
    val subscriptionTerm: Spanned
        get() =
                HtmlCompat.fromHtml(resources.getString(R.string.subscription_term), HtmlCompat.FROM_HTML_MODE_LEGACY)

    val subscriptionTermShort: String
        get() = getString(R.string.subscription_term_short)

    /**
     * Each link opener launches its URL first and then vibrates with the library defaults.
     */
    fun openPrivacyPolicy() {
        ActivityUtils.openUrl(this, getString(R.string.policy_url))
        vibrateWithDefaults()
    }

    fun openTerms() {
        ActivityUtils.openUrl(this, getString(R.string.terms_of_use_url))
        vibrateWithDefaults()
    }

    fun openCancelLink() {
        ActivityUtils.openUrl(this, getString(R.string.guide_cancel_link))
        vibrateWithDefaults()
    }

    /*
        Helpers
     */
    fun setFullscreen(root: View) {
        ActivityUtils.enableFullscreen(this, root)
    }


    /**
     * An item counts as unowned when it has no purchases or none of them is acknowledged. Unowned
     * items start the purchase flow unless the user already holds a lifetime item, and owned items
     * open the subscription page for their product id.
     */
    fun onSkuInfoItemClick(activity: Activity, billingClientManager: BillingClientManager, item: SkuInfo) {
        val iapItems = AppRemoteConfig.iapItems
        // No acknowledged purchase of the item takes the purchase path; otherwise its subscription
        // page opens.
        if (item.sku.purchases?.filter { it.isAcknowledged }.isNullOrEmpty()) {
            // For buy new item, check if user have hold a lifetime then do nothing
            val currentHoldWOSubs = billingClientManager.inAppPurchasesLiveData.value ?: emptyList()
            // A lifetime hold is any in-app purchase with a product that remote config lists as a
            // lifetime item; finding one makes the click do nothing.
            val currentLifeTimeItem = currentHoldWOSubs.firstOrNull { it.products.any { ownedSku -> iapItems.any { it.item == ownedSku && it.isLifetime()} } }
            if (currentLifeTimeItem == null) {
                // Start purchase flow
                val newOldSku = currentHoldWOSubs.firstOrNull { it.isAcknowledged }?.products?.lastOrNull()
                billingClientManager.launchPurchaseFlow(activity, item.sku, newOldSku)
            }
        } else {
            val sku = item.sku.details.productId
            activity.startActivity(billingClientManager.buildSubscriptionIntent(sku))
        }
    }

    override fun displayBannerAds(viewGroup: ViewGroup?, onHideOrShow: (Boolean) -> Unit) {
    }

    fun isLongScreen(): Boolean {
        // Height comes from the whole display's metrics, not from this activity's resources, and
        // the cut-off is 800 dp.
        val height = resources.let { res ->
            DimensionUtils.pxToDp(res, Resources.getSystem().displayMetrics.heightPixels)
        }
        return height >=  800
    }

    /**
     * An extra in the launch intent wins; otherwise the parent's value is kept.
     */
    override val isBottomUpActivity: Boolean
        get() = ActivityArgsBuilder.readBottomUp(intent, super.isBottomUpActivity)
}
