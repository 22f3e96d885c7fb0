/*
 * Builds the styled text about the user's remaining daily free uses, and opens the store or
 * reward-ad screen from it. The count is read and consumed through DailyFreeUsageHelper against
 * the preference given to the constructor. Consuming a use posts true to usageChanged, so
 * observers of getUsageUpdated can refresh. buildUpgradeMessage picks its text from the count and
 * switches to buildOutOfFreeMessage when none remain and reward ads are enabled. openRewardAds
 * does nothing for premium users or when no reward ad is available.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.solvaza.library.managers.BaseSharePreference

import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.ext.applyTypeface
import com.solrilin.ai.writer.ext.setSpanQuietly
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.direct_store.ActivityArgsBuilder
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.DirectStoreType
import com.solrilin.ai.writer.ui.direct_store.RewardAdsFrom
import com.solrilin.ai.writer.utils.CustomTypefaceSpan

class FreeUsageMessages(private val preference: BaseSharePreference) {

    /**
     * Only ever set to true, so it works as a change signal. postValue lets it be updated from a
     * background thread.
     */
    val usageChanged: MutableLiveData<Boolean> = MutableLiveData()

    fun buildUpgradeMessage(context: Context?, upgradeColor: Int?, isEnableRewardAds: Boolean): SpannableStringBuilder {
        // Without a context no strings can be loaded, so an empty builder is returned.
        if (context == null) {
            return SpannableStringBuilder()
        }
        val freeUsage = getFreeUsage()
        AppLogger.log("LOG_FREE_USAGE", freeUsage.toString())
        // With zero uses left and reward ads on, the watch-ads prompt replaces the upgrade text
        // entirely.
        if (freeUsage == 0 && isEnableRewardAds) {
            return buildOutOfFreeMessage(context)
        }
        // Example: 3 left picks the plural string, 1 the singular one, and 0 or a negative count
        // the out-of-free string.
        val message = context.getString(
            when {
                freeUsage > 1 -> R.string.message_number_free_try_more
                freeUsage == 1 -> R.string.message_number_free_try
                else -> R.string.message_out_free_try_and_upgrade
            }
        )
        // The remote config title wins when present. Otherwise the local upgrade string is used.
        val suffixButtonTitle = RemoteConfigs.getExtendButtonConfig()?.suffixButtonTitle
            ?: context.getString(R.string.upgrade_to_pro)
        // Only the count strings get the number formatted in. For example, 3 gives the formatted
        // message, a space, then the button title.
        val text = if (freeUsage > 0) {
            String.format(message, freeUsage) + " " + suffixButtonTitle
        } else {
            "$message $suffixButtonTitle"
        }
        // The bold font is loaded from assets on every call.
        val typeface = Typeface.createFromAsset(context.assets, "fonts/NotoSansDisplay-Bold.ttf")
        // Both spans run from the first place the button title appears to the end of the text.
        val builder = SpannableStringBuilder(text)
        // Style the trailing button title
        builder.setSpanQuietly(CustomTypefaceSpan(typeface = typeface), text.indexOf(suffixButtonTitle), text.length, 34)
        // Without a colour, only the bold typeface is applied.
        if (upgradeColor != null) {
            builder.setSpanQuietly(ForegroundColorSpan(upgradeColor), text.indexOf(suffixButtonTitle), text.length, 34)
        }
        return builder
    }

    fun getFreeUsage(): Int {
        return DailyFreeUsageHelper.getFreeUsage(preference)
    }

    fun getUsageUpdated(): LiveData<Boolean> = usageChanged

    fun isPremium(): Boolean {
        return MainApplication.getInstance().isPremiumAccount()
    }

    fun buildOutOfFreeMessage(context: Context): SpannableStringBuilder {
        val outOfFreeTrial = context.getString(R.string.out_of_free_trial)
        val typeface = FontProvider.getTypeface(context, true)
        val getMoreFree = SpannableString(context.getString(R.string.get_more_free))
        getMoreFree.applyTypeface(typeface)
        // The pieces are joined in order: the out-of-trial text, the watch-ads icon, then the
        // styled get-more text.
        val joined = SpannableHelper.join(
            true,
            SpannableString(outOfFreeTrial),
            SpannableHelper.imageSpan(context, R.drawable.ic_watch_ads),
            getMoreFree
        )
        return SpannableStringBuilder(joined)
    }

    fun openDirectStore(
        context: Context?,
        condition: DirectStoreFrom,
        endpoint: Endpoint,
        launcher: ActivityResultLauncher<Intent>?
    ) {
        // This when has no else branch. EXPAND and SHORTEN share one store source, and every
        // Endpoint value must be mapped here.
        val from = when (endpoint) {
            Endpoint.EXPAND, Endpoint.SHORTEN -> DirectStoreFrom.EXPAND_SHORTEN
            Endpoint.REPHRASE -> DirectStoreFrom.REPHRASE
            Endpoint.EMAIL -> DirectStoreFrom.EMAIL
            Endpoint.WRITING -> DirectStoreFrom.WRITING
        }
        // Only the page name derived from the endpoint goes into the bundle. The condition is
        // passed separately.
        val bundle = ActivityArgsBuilder().setPageName(from.source).toBundle()
        // A null context makes the whole call a no-op.
        if (context != null) {
            // Without a launcher the store is started outside an activity result flow
            DirectStoreNavigator.openDirectStore(
                context,
                condition,
                launcher,
                bundle,
                flags = if (launcher == null) Intent.FLAG_ACTIVITY_NEW_TASK else null
            )
        }
    }

    fun openRewardAds(context: Context?, flags: Int?, rewardAdsFrom: RewardAdsFrom) {
        if (context == null) {
            return
        }
        // Premium users, and times with no reward ad available, return silently and open nothing.
        if (isPremium()) {
            return
        }
        if (!RewardAdsManager.isAvailable()) {
            return
        }
        // The reward source goes into the bundle, and the store is opened in reward mode with the
        // caller's flags.
        val bundle = ActivityArgsBuilder().setRewardAdsFrom(rewardAdsFrom.source).toBundle()
        DirectStoreNavigator.openDirectStore(
            context,
            DirectStoreFrom.REWARD_ADS,
            rewardAdsBundle = bundle,
            directStoreType = DirectStoreType.REWARD.source,
            flags = flags
        )
    }

    fun notifyUsageChanged() {
        usageChanged.postValue(true)
    }

    /**
     * The use is recorded in preferences first and only then signalled, so observers read the
     * updated count.
     */
    fun consumeFreeUsage() {
        DailyFreeUsageHelper.usedFreeUsage(preference)
        notifyUsageChanged()
    }
}
