/*
 * Hosts the premium style 4 direct store and wires its package list, subscription terms, legal
 * links and subscribe button on top of the shared store activity. The base activity supplies the
 * screen config, the loading state and the purchase flow, while this class answers its hooks and
 * closes itself once a purchase is reported. Subscription terms are rebuilt from the adapter's
 * items whenever a data change leaves the item count different from the one last recorded in
 * dsItemSize. A delayed coroutine may also scroll the page down toward the terms.
 */
package com.solrilin.ai.writer.ui.direct_store.directstore4

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ActivityDirectStorePremium04Binding
import com.solrilin.ai.writer.ui.direct_store.CommonBaseDirectStoreActivity
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import com.solrilin.ai.writer.ui.direct_store.DirectStoreType

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import unnamed.setStatusBarColor

class DirectStorePremium4Activity :
    CommonBaseDirectStoreActivity<ActivityDirectStorePremium04Binding>(
        ActivityDirectStorePremium04Binding::class.java
    ) {

    override val directStoreStyle: DirectStoreStyle
        get() = DirectStoreStyle.DS_PREMIUM_4

    private var isPurchased: Boolean = false

    override fun getListView(): RecyclerView = viewbinding.rcvPackagePrice

    /**
     * Shared by getDirectStoreAdapter and the data observer so that both work on the same
     * instance.
     */
    private val storeAdapter: PremiumAdapter4 by lazy {
        PremiumAdapter4(directStoreScreenConfig, directStoreStyle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        // Portrait is locked on every release except API 26 (Android 8.0), where the requested
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onPurchased(isPurchased: Boolean) {
        this.isPurchased = isPurchased
        if (isPurchased) {
            finish()
        }
    }

    override fun onViewCreated() {
        viewbinding.run {
            val adapter = storeAdapter
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    // Comparing against dsItemSize skips rebuilding the terms when a change
                    // notification keeps the same item count, such as a full rebind; a null size
                    // means the terms were never built.
                    if (dsItemSize == null || dsItemSize != adapter.itemCount) {
                        subscriptionTermsTextView.setSubscriptionTermInformation(
                            storeAdapter.getSkuItems(),
                            directStoreScreenConfig,
                            subscriptionTermConfig
                        ) {
                            openCancelLink()
                        }

                        // Recorded only after the terms are set, so the next change with the same
                        // count is ignored.
                        dsItemSize = adapter.itemCount
                    }
                }
            })

            lifecycleScope.launch {
                // The wait lets layout run first, since the offset below reads the banner's
                // measured height.
                delay(1000)
                doesNeedToAutoScroll(nestedScrollView, subscriptionTermsTextView) {
                    // The scroll target is half the banner's height plus its top margin, so a
                    // 400px banner with a 24px margin gives 224; if the layout params are not
                    // margin params, the margin counts as zero.
                    val y =
                        ivBanner.measuredHeight / 2 + ((ivBanner.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                    nestedScrollView.smoothScrollTo(0, y)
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

            tvAction.run {
                // Falls back to the subscribe string when the config title is null or empty.
                text =
                    directStoreScreenConfig?.actionTitle.takeIf { !it.isNullOrEmpty() }
                        ?: getString(R.string.subscribe)
                setOnClickListener {
                    onPurchasedItem(this@DirectStorePremium4Activity)
                }
            }
            setStatusBarColor(R.color.black)
        }
    }

    override fun useLoading(): Boolean {
        // Without a screen config, the loading state is used.
        return directStoreScreenConfig?.isLoading ?: true
    }

    override fun getDirectStoreAdapter(): PremiumAdapter4 = storeAdapter

    override fun acceptClickItemToBuy(): Boolean {
        return true
    }

    /**
     * Row selection has no effect on this screen.
     */
    override fun setSelected(position: Int) {
    }

    override fun getDSType(): String {
        return DirectStoreType.PROMOTION.source
    }
}
