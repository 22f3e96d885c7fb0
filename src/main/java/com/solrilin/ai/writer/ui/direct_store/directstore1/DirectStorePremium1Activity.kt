/*
 * Shows a premium store screen with a RecyclerView of subscription packages, fed by a lazily built
 * PremiumAdapter1 and spaced by a top offset on every row. On creation the screen slides in and is
 * locked to portrait on every API level except 26. In onViewCreated an adapter observer rebuilds
 * the subscription terms text only when the item count differs from the last recorded one. A
 * coroutine then waits one second and hands doesNeedToAutoScroll a block that scrolls the page
 * down by part of the banner height.
 */
package com.solrilin.ai.writer.ui.direct_store.directstore1

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ActivityDirectStorePremium01Binding
import com.solrilin.ai.writer.ui.direct_store.CommonBaseDirectStoreActivity
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import com.solrilin.ai.writer.views.SpaceItemDecoration
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivityUtils

class DirectStorePremium1Activity :
    CommonBaseDirectStoreActivity<ActivityDirectStorePremium01Binding>(
        ActivityDirectStorePremium01Binding::class.java
    ) {

    /**
     * The adapter is created on first access, so it reads directStoreScreenConfig and
     * directStoreStyle at that moment rather than when the activity is constructed.
     */
    private val storeAdapter: PremiumAdapter1 by lazy {
        PremiumAdapter1(
            directStoreScreenConfig,
            directStoreStyle,
        )
    }

    override fun useLoading(): Boolean {
        // Loading is used when the config is null or its isLoading is null or true; only an
        // explicit false turns it off.
        return directStoreScreenConfig?.isLoading != false
    }

    override fun getDirectStoreAdapter(): PremiumAdapter1 {
        return storeAdapter
    }

    override val directStoreStyle: DirectStoreStyle
        get() = DirectStoreStyle.DS_PREMIUM_1

    override fun getListView(): RecyclerView {
        return viewbinding.rcvPackagePrice.apply {
            // This guard stops repeated getListView calls from stacking decorations, since each
            // extra decoration would add another top offset.
            if (itemDecorationCount == 0) {
                // The spacing falls back to 0 px when the context is null.
                val space = context?.resources?.getDimension(R.dimen.modifier_16)?.toInt() ?: 0
                addItemDecoration(
                    SpaceItemDecoration { _, outRect ->
                        outRect.top = space
                    },
                )
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        // The portrait lock is skipped only when the device runs API 26 (VERSION_CODES.O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } // Disable rotate on device.
    }

    override fun onViewCreated() {
        viewbinding.apply {
            storeAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()

                    // Terms are rebuilt when no size is recorded or the count changed. For
                    // example, a change that keeps 3 items after a previous 3 skips the rebuild.
                    if (dsItemSize == null || dsItemSize != storeAdapter.itemCount) {
                        subscriptionTermsTextView.setSubscriptionTermInformation(
                            skuItems = storeAdapter.skuItems,
                            directStoreScreenConfig = directStoreScreenConfig,
                            subscriptionTermConfig = subscriptionTermConfig,
                            onNavigateToCancelSubscription = {
                                openCancelLink()
                            },
                        )
                        dsItemSize = storeAdapter.itemCount
                    }
                }
            })

            lifecycleScope.launch {
                // This waits inside lifecycleScope, so the pending scroll is cancelled if the
                // activity is destroyed within that second.
                delay(1000)
                doesNeedToAutoScroll(
                    nestedScrollView = nestedScrollView,
                    subscriptionTermView = subscriptionTermsTextView,
                ) {
                    // The target is half the banner's measured height plus its top margin. For
                    // example, a 400 px banner with a 24 px margin scrolls to 224. The margin
                    // counts as 0 when the layout params are not MarginLayoutParams.
                    var recycleViewAutoScrollPos =
                        ivBanner.measuredHeight / 2 + ((ivBanner.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                    nestedScrollView.smoothScrollTo(0, recycleViewAutoScrollPos)
                }
            }

            icClose.setOnClickListener { finish() }
            tvTermOfService.setOnClickListener { openTerms() }
            tvPrivacyPolicy.setOnClickListener { openPrivacyPolicy() }
            ActivityUtils.setStatusBarColor(this@DirectStorePremium1Activity, R.color.black)
        }
    }

    /**
     * Purchase and selection callbacks from the base class are left empty on this screen.
     */
    override fun onPurchased(isPurchased: Boolean) {}

    override fun setSelected(position: Int) {}

    override fun acceptClickItemToBuy(): Boolean = true
}
