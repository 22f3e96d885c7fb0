/*
 * Supplies direct-store list items for the reward-ads style, reading the DS_REWARD item config
 * from AppRemoteConfig once at construction. Each view holder wraps the root of an inflated
 * ItemPremiumAdapterRewardAdsBinding. onBindView receives the SKU's price, period, names and state
 * flags but applies none of them to the item view.
 */
package com.solrilin.ai.writer.ui.direct_store.reward_ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.solvaza.library.objects.SkuInfo
import co.solvaza.library.views.base.BaseRecycleViewHolder
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ItemPremiumAdapterRewardAdsBinding
import com.solrilin.ai.writer.models.DirectAdapterItemConfig
import com.solrilin.ai.writer.ui.direct_store.AppBaseDirectStoreAdapter
import com.solrilin.ai.writer.ui.direct_store.DirectStoreStyle
import unnamed.AppRemoteConfig

class PremiumRewardAdsAdapter :
    AppBaseDirectStoreAdapter<PremiumRewardAdsAdapter.DirectStoreHolder>() {

    /**
     * Stays null when AppRemoteConfig finds no config for DS_REWARD.
     */
    private var config: DirectAdapterItemConfig? = null

    init {
        config = AppRemoteConfig.findDirectAdapterItemConfig(DirectStoreStyle.DS_REWARD)
    }

    override val layoutResourceId: Int
        get() = R.layout.item_premium_adapter_reward_ads

    override fun onBindView(
        holder: DirectStoreHolder,
        position: Int,
        item: SkuInfo,
        price: String,
        subscriptionPeriod: String,
        displayName: String,
        description: String,
        isPromoted: Boolean,
        trialDuration: String?,
        isPurchased: Boolean,
        isSubscriptionSkuType: Boolean,
        isDisabled: Boolean,
        isTestingMode: Boolean
    ) {
        holder.itemView.run {
        }
    }

    /**
     * The passed view is cast to ViewGroup and used as the inflation parent. The item is inflated
     * with attachToParent set to false, so the new view is not added to the passed view during
     * inflation.
     */
    override fun onCreateViewHolder(view: View): DirectStoreHolder {
        val inflater = ItemPremiumAdapterRewardAdsBinding.inflate(
            LayoutInflater.from(view.context),
            view as ViewGroup,
            false
        )
        return DirectStoreHolder(inflater)
    }

    inner class DirectStoreHolder(binding: ItemPremiumAdapterRewardAdsBinding) :
        BaseRecycleViewHolder(binding.root)
}
