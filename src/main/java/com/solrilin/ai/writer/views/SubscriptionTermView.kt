/*
 * Fills a subscription terms layout with bulleted paragraphs built from string resources and from
 * the offered SKU items. setSubscriptionTermInformation is the single entry point. It splits the
 * items into lifetime and non-lifetime groups, writes one line per non-lifetime item through
 * buildTitleLine, and labels the first lifetime item through buildItemLabel. It hides the
 * paragraphs whose group is empty. Lines for free-trial items get a CancelLinkSpan over the
 * cancel-subscription phrase, and tapping it runs the caller's callback.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import co.solvaza.library.extension.getColorCompat
import co.solvaza.library.objects.SkuInfo
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.LayoutSubscriptionTermBinding
import com.solrilin.ai.writer.ext.setSafeSpan
import com.solrilin.ai.writer.models.DirectStoreScreenConfig
import com.solrilin.ai.writer.models.SubscriptionTermConfig
import com.solrilin.ai.writer.models.findItemConfigs
import com.solrilin.ai.writer.models.pricePerUnit
import unnamed.SkuInfoUtils

class SubscriptionTermView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * at construction.
     */
    var binding: LayoutSubscriptionTermBinding =
        LayoutSubscriptionTermBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * On API 28 and above the whole string carries a BulletSpan with a space_4 gap and a white_60
     * bullet. Below that, the bullet is a literal "• " prefix, which makes the text two characters
     * longer.
     */
    private fun getBulletSpannableString(strValue: String): SpannableString {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val spannableString = SpannableString(strValue)
            spannableString.setSafeSpan(
                BulletSpan(
                    this.context.resources.getDimensionPixelSize(R.dimen.space_4),
                    ContextCompat.getColor(context, R.color.white_60)
                ),
                0,
                strValue.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            ) {
                spannableString.setSafeSpan(
                    SpannableString("• $strValue"),
                    0,
                    strValue.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
            spannableString
        } else
            SpannableString("• $strValue")
    }

    fun setSubscriptionTermInformation(
        skuItems: List<SkuInfo>,
        directStoreScreenConfig: DirectStoreScreenConfig?,
        subscriptionTermConfig: SubscriptionTermConfig?,
        onNavigateToCancelSubscription: (() -> Unit)?
    ) {
        binding.tvTermPart1.text = getBulletSpannableString(
            context.getString(R.string.subscription_term_part_1)
        )
        binding.tvTermPart2.text = getBulletSpannableString(context.getString(R.string.subscription_term_part_2))

        // lifetimeSubSkuItems receives each item for which isLifetime is false, and
        // lifetimePurSkuItems each item for which it is true. For example, items A and B
        // (non-lifetime) and C (lifetime) give [A, B] and [C], in input order.
        val lifetimeSubSkuItems = mutableListOf<SkuInfo>()
        val lifetimePurSkuItems = skuItems.filter {
            SkuInfoUtils.isLifetime(it)
        }
        skuItems.forEach {
            if (!SkuInfoUtils.isLifetime(it)) {
                lifetimeSubSkuItems.add(it)
            }
        }
        binding.tvTermPart3.apply {
            visibility = if (lifetimeSubSkuItems.isNotEmpty()) View.VISIBLE else View.GONE
            if (lifetimeSubSkuItems.isNotEmpty())
                text = getBulletSpannableString(context.getString(R.string.subscription_term_part_3))
        }
        binding.tvTermPart3SubTerm.apply {
            // Reads the tvTermPart3 visibility set just above, so these two blocks must stay in
            // this order; both views show only when at least one non-lifetime item exists.
            visibility = if (binding.tvTermPart3.isVisible) View.VISIBLE else View.GONE
            if (lifetimeSubSkuItems.isNotEmpty()) {
                val rs = SpannableStringBuilder()
                // One bulleted line per item, joined by newlines with none after the last; items A
                // and B give line A, a newline, then line B.
                lifetimeSubSkuItems.forEachIndexed { index, skuItem ->
                    var spannableStr = getBulletSpannableString(
                        buildTitleLine(directStoreScreenConfig, subscriptionTermConfig, skuItem)
                    )
                    // Only free-trial items get the clickable cancel phrase; a null
                    // onNavigateToCancelSubscription makes the tap do nothing.
                    if (SkuInfoUtils.hasFreeTrial(skuItem)) {
                        spannableStr = linkCancelSubscription(spannableStr) {
                            onNavigateToCancelSubscription?.invoke()
                        }
                    }
                    rs.append(spannableStr)
                    if (index != lifetimeSubSkuItems.size - 1) rs.append("\n")
                }

                // LinkMovementMethod routes taps on this text to its ClickableSpans.
                movementMethod = LinkMovementMethod.getInstance()
                text = rs
            }
        }
        binding.tvTermPart4.apply {
            visibility = if (lifetimePurSkuItems.isNotEmpty()) View.VISIBLE else View.GONE
            // Only the first lifetime item is described, even when there are several.
            lifetimePurSkuItems.firstOrNull()?.let { skuItem ->
                val textWithBullet = getBulletSpannableString(
                    context.getString(
                        R.string.subscription_term_part_4,
                        buildItemLabel(
                            directStoreScreenConfig, this@SubscriptionTermView, skuItem
                        )
                    )
                )
                text = textWithBullet
            }
        }

        binding.tvTermPart5.text = getBulletSpannableString(context.getString(R.string.subscription_term_part_5))
        binding.tvTermPart6.text = getBulletSpannableString(context.getString(R.string.subscription_term_part_6))
        binding.tvTermPart7.text = getBulletSpannableString(context.getString(R.string.subscription_term_part_7))
        binding.tvTermPart8.text = getBulletSpannableString(context.getString(R.string.subscription_term_part_8))
        binding.tvTermPart9.text = getBulletSpannableString(context.getString(R.string.subscription_term_part_9))
        // The last paragraph is set without a bullet.
        binding.tvTermPart10.text = context.getString(R.string.subscription_term_part_10)
    }

    private fun linkCancelSubscription(
        spannable: SpannableString,
        callback: () -> Unit,
    ): SpannableString {
        // indexOf finds the first occurrence of the cancel-subscription phrase, and the span
        // covers exactly its characters. The given spannable is changed in place and returned.
        val cancelIndex = spannable.indexOf(context.getString(R.string.cancel_subscription))
        spannable.setSafeSpan(
            CancelLinkSpan(
                callback,
                this
            ),
            cancelIndex,
            cancelIndex + (context.getString(R.string.cancel_subscription)).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return spannable
    }

    companion object {
        private fun buildTitleLine(
            directStoreScreenConfig: DirectStoreScreenConfig?,
            subscriptionTermConfig: SubscriptionTermConfig?,
            skuInfo: SkuInfo,
        ): String {
            val itemConfig = directStoreScreenConfig?.findItemConfigs(skuInfo)
            val subTermConfig = subscriptionTermConfig?.findItemConfigs(skuInfo)
            // The action text is the first non-empty value among the term config title, the store
            // config action and the SKU display name; a null title with the action "Start" gives
            // "Start".
            val action = subTermConfig?.title.takeIf { !it.isNullOrEmpty() }
                ?: itemConfig?.action.takeIf { !it.isNullOrEmpty() }
                ?: skuInfo.displayName

            val price = subTermConfig?.pricePerUnit(skuInfo)
            val description = subTermConfig?.description

            // Produces "<action> <price> <description>", separated by single spaces; an item the
            // term config doesn't name has no price or description.
            return listOfNotNull(action, price, description).joinToString(" ")
        }

        private fun buildItemLabel(
            directStoreScreenConfig: DirectStoreScreenConfig?,
            termView: SubscriptionTermView,
            skuInfo: SkuInfo,
        ): String {
            // Uses the store config action if it is non-empty, otherwise the display name,
            // followed by the formatted price. With a free trial it reads "Name (P <after>
            // <day_trial>)", and otherwise "Name (P)".
            val itemConfig = directStoreScreenConfig?.findItemConfigs(skuInfo)
            val displayName =
                itemConfig?.action.takeIf { !it.isNullOrEmpty() } ?: skuInfo.displayName
            val price = SkuInfoUtils.formatPrice(skuInfo)
            val hasFreeTrial = SkuInfoUtils.hasFreeTrial(skuInfo)
            // If the day_trial lookup throws, the value is left empty and the label is still
            // built.
            val dayTrial: String = try {
                termView.context.getString(R.string.day_trial)
            } catch (e: Exception) {
                ""
            }
            val freeTrial = " ${termView.context.getString(R.string.after)} $dayTrial"
            return "$displayName ($price${if (hasFreeTrial) freeTrial else ""})"
        }
    }

    /**
     * Holds the view only to read its context for the link color.
     */
    class CancelLinkSpan(
        private val callback: () -> Unit,
        private val view: SubscriptionTermView,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback.invoke()
        }

        /**
         * Keeps the superclass link styling, then forces an underline and replaces the color with
         * white_60, looked up on each draw.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
            ds.color = view.context.getColorCompat(R.color.white_60)
        }
    }
}
