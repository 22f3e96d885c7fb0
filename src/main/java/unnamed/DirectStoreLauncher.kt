/*
 * Builds and starts the intent for a store screen. launch only forwards its source as the screen
 * type. openDirectStore picks the activity, adds the condition and the launch flag, merges extras
 * and flags, then starts the screen through the result launcher when one is given.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import co.solvaza.library.views.directStore.CommonDirectStoreActivity
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.DirectStoreType
import com.solrilin.ai.writer.ui.direct_store.directstore1.DirectStorePremium1Activity
import com.solrilin.ai.writer.ui.direct_store.directstore2.DirectStorePremium2Activity
import com.solrilin.ai.writer.ui.direct_store.directstore4.DirectStorePremium4Activity
import com.solrilin.ai.writer.ui.direct_store.reward_ads.DirectStorePremiumRewardAdsActivity

/**
 * Opens the store screen for a place: the reward-ads offer for the reward type, DS4 for the
 * promotion, DS2 (with its free-trial switch) for onboarding, DS1 elsewhere. The place travels as
 * the store's condition.
 */
object DirectStoreLauncher {
    /**
     * Also false when the display config is missing or its flag is null, not only when the flag is
     * false.
     */
    fun shouldShowPromotion(): Boolean = AppRemoteConfig.directStoreDisplayConfigs?.showDSPromotion == true

    /**
     * The source chooses the screen type, not an analytics source; rewardAdsBundle and flags are
     * never set through this path.
     */
    fun launch(
        context: Context,
        from: DirectStoreFrom,
        launcher: ActivityResultLauncher<Intent>?,
        bundle: Bundle?,
        source: String? = null
    ) = openDirectStore(context, from, launcher, bundle, directStoreType = source)

    fun openDirectStore(
        context: Context,
        from: DirectStoreFrom,
        launcher: ActivityResultLauncher<Intent>? = null,
        bundle: Bundle? = null,
        rewardAdsBundle: Bundle? = null,
        directStoreType: String? = null,
        flags: Int? = null
    ) {
        // A null or unmatched type falls through to DS1. For example, a type of "abc" opens
        // DirectStorePremium1Activity.
        val screen = when (directStoreType) {
            DirectStoreType.REWARD.source -> DirectStorePremiumRewardAdsActivity::class.java
            DirectStoreType.PROMOTION.source -> DirectStorePremium4Activity::class.java
            DirectStoreType.ONBOARDING.source -> DirectStorePremium2Activity::class.java
            else -> DirectStorePremium1Activity::class.java
        }
        // The condition and launch flag are put before the bundles, so a bundle that holds the
        // same keys overrides them.
        val intent = Intent(context, screen)
            .putExtra(CommonDirectStoreActivity.KEY_DS_CONDITION, from.source)
            .putExtra(CommonDirectStoreActivity.KEY_AT_LAUNCH, from == DirectStoreFrom.LAUNCH)
        bundle?.let { intent.putExtras(it) }
        // Added after bundle, so on any shared key the reward-ads values win.
        rewardAdsBundle?.let { intent.putExtras(it) }
        flags?.let { intent.addFlags(it) }
        // Only the launcher path delivers the store's result back to the caller; startActivity
        // discards it.
        if (launcher != null) launcher.launch(intent) else context.startActivity(intent)
    }
}

/**
 * A second name for the same object; both names run the same code.
 */
typealias DirectStoreNavigator = DirectStoreLauncher
