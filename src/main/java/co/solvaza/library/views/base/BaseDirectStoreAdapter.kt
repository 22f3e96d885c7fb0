/*
 * Turns each SkuInfo row into ready-made display values and hands them to an abstract onBindView
 * overload, so subclasses only lay out views. The inherited three-argument bind works out price,
 * period, name, description, trial, ownership and sku type from the item, then passes them on
 * along with the adapter's disabled and testing flags.
 */
package co.solvaza.library.views.base

import co.solvaza.library.objects.SkuInfo

abstract class BaseDirectStoreAdapter<R : BaseRecycleViewHolder>(
    items: MutableList<SkuInfo> = mutableListOf(),
    var isTestingMode: Boolean = false,
) : BaseRecycleAdapter<SkuInfo, R>(items) {

    var onConsumeClick: ((Int, SkuInfo) -> Unit)? = null

    /**
     * Implemented by subclasses. Description is never null, and trialDuration is null unless a
     * usable trial period exists.
     */
    abstract fun onBindView(
        holder: R,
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
        isTestingMode: Boolean,
    )

    override fun onBindView(holder: R, position: Int, item: SkuInfo) {
        val price = item.formattedPrice
        val subscriptionPeriod = item.getSubscriptionPeriod()
        val displayName = item.displayName
        val description = item.moreDescription ?: ""
        val promoted = item.isPromoted
        // Null unless the sku is a trial with non-empty period text, so subclasses only need a
        // null check.
        val trialDuration = if (item.isTrial && item.getTrialPeriod().isNotEmpty()) {
            item.getTrialPeriod()
        } else null

        // Owned either through recorded purchases or the sku's own flag
        val isPurchased: Boolean =
            item.sku.purchases?.isNotEmpty() == true || item.sku.isOwned
        // Any sku not flagged as consumable counts as a subscription.
        val isSubscriptionSkuType = !item.isConsumable

        onBindView(
            holder = holder,
            position = position,
            item = item,
            price = price,
            subscriptionPeriod = subscriptionPeriod,
            displayName = displayName,
            description = description,
            isPromoted = promoted,
            trialDuration = trialDuration,
            isPurchased = isPurchased,
            isSubscriptionSkuType = isSubscriptionSkuType,
            isDisabled = isDisabled,
            isTestingMode = isTestingMode,
        )
    }

}
