/*
 * Shows a premium store screen that lists package prices in a RecyclerView fed by a lazily built
 * adapter. The base store activity supplies the binding, screen config and purchase flow, and this
 * class fills in its hooks: list view, adapter, loading rule and purchase callback. Once views
 * exist, an adapter observer keeps the subscription terms text in step with the item count. Two
 * coroutines run after a one-second delay: one may auto-scroll, the other shows or hides the trial
 * switch row using the flag onPurchased sets.
 */
package com.solrilin.ai.writer.ui.direct_store.directstore2

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ActivityDirectStorePremium02Binding
import com.solrilin.ai.writer.ui.direct_store.CommonBaseDirectStoreActivity
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.gone
import unnamed.setStatusBarColor

class DirectStorePremium2Activity :
    CommonBaseDirectStoreActivity<ActivityDirectStorePremium02Binding>(
        ActivityDirectStorePremium02Binding::class.java
    ) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)

        // Portrait is locked on every API level except 26; on 26 the requested orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    override val directStoreStyle: DirectStoreStyle
        get() = DirectStoreStyle.DS_PREMIUM_2

    private val storeAdapter by lazy {
        PremiumAdapter2(
            directStoreScreenConfig,
            directStoreStyle
        )
    }

    override fun useLoading(): Boolean {
        // With no screen config, the loading state is used by default.
        return directStoreScreenConfig?.isLoading ?: true
    }

    override fun getListView(): RecyclerView = viewbinding.rcvPackagePrice

    override fun getDirectStoreAdapter(): PremiumAdapter2 = storeAdapter


    /**
     * Kept so that the delayed trial-row check in onViewCreated can see a purchase reported before
     * it runs.
     */
    var isPurchased = false

    override fun onPurchased(isPurchased: Boolean) {
        this.isPurchased = isPurchased
        if (isPurchased) {
            viewbinding.llEnableTrial.gone()
            storeAdapter.setPurchased()
        }
    }

    override fun setSelected(position: Int) {
    }

    override fun acceptClickItemToBuy(): Boolean {
        return true
    }

    override fun onViewCreated() {
        with(viewbinding) {
            storeAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    // The terms text is rebuilt on the first change and whenever the item count
                    // differs from the last stored count, so refreshes that keep the same count
                    // skip it.
                    if (dsItemSize == null || dsItemSize != storeAdapter.itemCount) {
                        subscriptionTermsTextView.setSubscriptionTermInformation(
                            storeAdapter.getSkuItems(), directStoreScreenConfig, subscriptionTermConfig
                        ) {
                            openCancelLink()
                        }
                        dsItemSize = storeAdapter.itemCount
                    }
                }
            })
            lifecycleScope.launch {
                delay(1000)

                doesNeedToAutoScroll(
                    nestedScrollView,
                    subscriptionTermsTextView
                ) {
                    // Half the banner's height plus its top margin, e.g. a 400 px banner with a 24
                    // px margin scrolls to 224; params without margins count as 0.
                    val scrollY = (ivBanner.measuredHeight / 2) + ((ivBanner.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                    nestedScrollView.smoothScrollTo(0, scrollY)
                }
            }

            icClose.setOnClickListener {
                finish()
            }

            tvTermOfService.setOnClickListener {
                openTerms()
            }
            tvPrivacyPolicy.setOnClickListener {
                openPrivacyPolicy()
            }

            switchButton.setOnCheckedChangeListener { _, isChecked ->
                storeAdapter.enableTrialPackage(isChecked)
            }
            lifecycleScope.launch {
                delay(1000)
                // Hidden when the loaded prices are empty or a purchase was reported; a purchase
                // after this check hides the row through onPurchased.
                llEnableTrial.visibility =
                    if (MainApplication.getInstance()
                            .isPackedPriceLoadedEmpty() || isPurchased
                    ) View.GONE else View.VISIBLE
            }

            this@DirectStorePremium2Activity.setStatusBarColor(R.color.black)
        }
    }


}
