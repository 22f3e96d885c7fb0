/*
 * Shows a dialog-style screen that offers the user either a rewarded ad for free uses or a route
 * to the direct store. onCreate builds the styled description, wires the close, watch and go-pro
 * buttons, scales the root in and prepares a timeout timer from remote config. watchAds shows the
 * loading overlay, asks MainApplication to show the rewarded ad and then starts that timer. The
 * ad's failure callback, its success callback and the timer's onFinish each hide the overlay, and
 * both ad callbacks cancel the timer. Success records the reward and notifies usage listeners
 * before closing; an OK result from the direct store or a premium purchase also closes the screen.
 */
package com.solrilin.ai.writer.ui.direct_store.reward_ads

import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import co.solvaza.library.managers.BaseSharePreference
import com.google.android.material.snackbar.Snackbar
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.ActivityDirectStorePremiumRewardAdsBinding
import com.solrilin.ai.writer.ext.applyTypeface
import com.solrilin.ai.writer.ui.direct_store.ActivityArgsBuilder
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import unnamed.ActivityUtils
import unnamed.AppLogger
import unnamed.AppRemoteConfig
import unnamed.DirectStoreLauncher
import unnamed.FeatureLabelFormatter
import unnamed.FreeUsageMessages
import unnamed.PurchaseState2
import unnamed.RewardAdsAnalytics
import unnamed.SpannableJoiner

class DirectStorePremiumRewardAdsActivity :
    DirectStorePremiumBaseRewardAds<ActivityDirectStorePremiumRewardAdsBinding>(
        ActivityDirectStorePremiumRewardAdsBinding::class.java
    ) {
    /**
     * Created in onCreate but started only in watchAds; it is cancelled by either ad callback and
     * in onDestroy, so a late timeout cannot show a failure notice after the ad has resolved or
     * the activity is gone.
     */
    private var timerNoticeRewardAdsTimeout: CountDownTimer? = null
    private val preference: BaseSharePreference by inject()
    private val dailyFreeUsageImpl: FreeUsageMessages by inject()

    /**
     * Closes this screen only when the direct store returns RESULT_OK; any other result, such as a
     * cancel, leaves the offer on screen.
     */
    private val resultDirectStore = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewbinding.run {
            ActivityUtils.setupWindowInsets(this@DirectStorePremiumRewardAdsActivity, root)
            ActivityUtils.setStatusBarColor(this@DirectStorePremiumRewardAdsActivity, R.color.black_70)
            ActivityUtils.setNavigationBarColor(this@DirectStorePremiumRewardAdsActivity, R.color.black_70)
            ivClose.setOnClickListener {
                finish()
            }

            // Joins six spans, passing true to FeatureLabelFormatter.getTypeface for the
            // highlighted parts (watch ads, pro plan, unlimited uses) and false for the connecting
            // words; the lone newline span splits the text into two lines.
            tvRewardAdsDescription.text = SpannableJoiner.concat(
                true,
                SpannableString(getString(R.string.watch_ads)).apply {
                    applyTypeface(
                        FeatureLabelFormatter.getTypeface(
                            root.context, true
                        )
                    )
                },
                SpannableString(getString(R.string.or_upgrade_to)).apply {
                    applyTypeface(
                        FeatureLabelFormatter.getTypeface(
                            root.context, false
                        )
                    )
                },
                SpannableString(getString(R.string.pro_plan)).apply {
                    applyTypeface(
                        FeatureLabelFormatter.getTypeface(
                            root.context, true
                        )
                    )
                },
                SpannableString("\n"),
                SpannableString(getString(R.string.for_str)).apply {
                    applyTypeface(
                        FeatureLabelFormatter.getTypeface(
                            root.context, false
                        )
                    )
                },
                SpannableString(getString(R.string.unlimited_uses)).apply {
                    applyTypeface(
                        FeatureLabelFormatter.getTypeface(
                            root.context, true
                        )
                    )
                },
            )

            // The free-use count comes from remote config; when dailyRewardedAdsConfig is null,
            // null is passed as the format argument.
            tvWatchAds.text = getString(
                R.string.watch_ads_to_get_free_uses, AppRemoteConfig.dailyRewardedAdsConfig?.freeUsage
            )
            tvWatchAds.setOnClickListener {
                watchAds()
            }

            tvGoPro.setOnClickListener {
                DirectStoreLauncher.openDirectStore(
                    this@DirectStorePremiumRewardAdsActivity,
                    DirectStoreFrom.REWARD_ADS,
                    resultDirectStore,
                    ActivityArgsBuilder().setPageName(DirectStoreFrom.REWARD_ADS.source)
                        .toBundle(),
                )
            }

            val animation: Animation =
                AnimationUtils.loadAnimation(
                    this@DirectStorePremiumRewardAdsActivity,
                    R.anim.scale_from_center
                )
            root.startAnimation(animation)

            // Used only as a one-shot deadline of AppRemoteConfig.timeoutRewardAdsMillis, which is
            // why onTick is empty. On expiry it hides the overlay and shows the failure snackbar
            // but does not finish, so the user can tap watch again.
            timerNoticeRewardAdsTimeout = object :
                CountDownTimer(AppRemoteConfig.timeoutRewardAdsMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    onLoading(false)
                    noticeFail()
                }
            }

            // A null rewardAdsFrom() is reported as an empty string.
            RewardAdsAnalytics.trackShown(rewardAdsFrom() ?: "")
        }
    }

    /**
     * The empty body means any call to overridePendingTransition on this activity applies no
     * transition.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        timerNoticeRewardAdsTimeout?.cancel()
        super.onDestroy()
    }

    /**
     * The snackbar lasts 2000 ms, and a given callback runs after the same 2000 ms delay, so the
     * message stays visible before, for example, finish() closes the screen. Because it runs in
     * lifecycleScope, the delayed callback is dropped if the activity is destroyed first.
     */
    private fun noticeFail(i: (() -> Unit)? = null) {
        lifecycleScope.launch {
            Snackbar.make(
                viewbinding.coordinator,
                this@DirectStorePremiumRewardAdsActivity.getString(R.string.ads_failed_to_load_please_try_again),
                2000
            ).show()
            if (i != null) {
                delay(2000)
                i.invoke()
            }
        }
    }

    private fun onLoading(isLoading: Boolean) {
        viewbinding.loadingContainer.isVisible = isLoading
    }

    /**
     * Order matters: the overlay is shown before the request, and the timer starts after it. On
     * failure the screen shows the notice and finishes after 2 s; on success it logs, tracks the
     * reward, stores it through PurchaseState2, notifies free-usage listeners and finishes at
     * once.
     */
    private fun watchAds() {
        onLoading(true)
        MainApplication.getInstance().showAdsRewards(this@DirectStorePremiumRewardAdsActivity, {
            AppLogger.log(
                this@DirectStorePremiumRewardAdsActivity,
                "onFailed Reward Ads"
            )
            onLoading(false)
            timerNoticeRewardAdsTimeout?.cancel()
            noticeFail {
                finish()
            }
        }, {
            AppLogger.log(
                this@DirectStorePremiumRewardAdsActivity,
                "onSuccess Reward Ads"
            )
            onLoading(false)
            timerNoticeRewardAdsTimeout?.cancel()
            RewardAdsAnalytics.trackRewarded(rewardAdsFrom() ?: "")
            PurchaseState2.recordReward(preference)
            dailyFreeUsageImpl.notifyUsageChanged()
            finish()
        })
        timerNoticeRewardAdsTimeout?.start()
    }

    /**
     * Closes the screen once the user is premium; a false value keeps the offer open.
     */
    override fun hasPurchases(isPremium: Boolean) {
        if (isPremium) {
            finish()
        }
    }
}
