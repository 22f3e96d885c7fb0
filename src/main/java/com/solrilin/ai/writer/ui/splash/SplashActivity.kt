/*
 * Runs the launch flow: once remote config is fetched or activated the consent form is shown, and
 * its completion callback starts loading in the view model. Each load event sends first-time users
 * to onboarding and everyone else to an app-open ad, backed by a three-second fallback timer,
 * before the direct store. The result launchers registered in init chain these screens:
 * onboarding, then an optional post-onboarding ad, then the direct store, then an optional
 * promotion store, then MainActivity. Purchase status combines the hasPurchases callback with the
 * application's own state.
 */
package com.solrilin.ai.writer.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import co.solvaza.library.managers.BillingClientManager
import com.solrilin.ai.writer.MainActivity
import com.solrilin.ai.writer.MainApplication
import com.solrilin.ai.writer.bases.AdsController
import com.solrilin.ai.writer.bases.CounterActivity
import com.solrilin.ai.writer.bases.StateRunning
import com.solrilin.ai.writer.databinding.ActivitySplashBinding
import com.solrilin.ai.writer.ui.direct_store.ActivityArgsBuilder
import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom
import com.solrilin.ai.writer.ui.direct_store.DirectStoreType
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityUtils
import unnamed.AdsHost
import unnamed.AppOpenAdsDisplayer
import unnamed.AppRemoteConfig
import unnamed.DirectStoreLauncher
import unnamed.Logger2
import unnamed.OnboardingIntentFactory
import unnamed.PostOnboardingAds

class SplashActivity : CounterActivity<ActivitySplashBinding>(ActivitySplashBinding::class.java),
    AdsHost, AppOpenAdsDisplayer {
    @Suppress("JoinDeclarationAndAssignment")
    private val onboardingScreenResult: ActivityResultLauncher<Intent>
    private var directStoreLauncherResult: ActivityResultLauncher<Intent>
    private var directStorePromotionResult: ActivityResultLauncher<Intent>
    private val splashViewModel: SplashViewModel by viewModel()
    /**
     * Set only through hasPurchases and read through isPurchased(), which also checks the
     * application.
     */
    private var isPurchased = false
    /**
     * Fallback timer for the app-open ad: it is built in setupView and started in
     * displayAppOpenAds. It is cancelled when the ad shows, when the flow moves on, and in
     * onDestroy.
     */
    private var aoaTimer: CountDownTimer? = null


    /**
     * Starts loading once the consent form is completed.
     */
    override fun onShowConsentFormCompleted() {
        splashViewModel.validToStartLoading {
            splashViewModel.startLoading()
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        super.setupView(savedInstanceState)
        ActivityUtils.hideSystemBars(this, WindowInsetsCompat.Type.navigationBars())
        countTimeOpenApp()
        // The one-second tick does nothing; only onFinish matters, after AOA_TIME_OUT elapses.
        aoaTimer = object : CountDownTimer(AOA_TIME_OUT, 1000) {
            override fun onFinish() {
                launchDSThenGoHomeScreen()
            }

            override fun onTick(millisUntilFinished: Long) {
                // Empty
            }
        }
        // The event's value is ignored; each emission reruns the onboarding-or-ad decision.
        splashViewModel.loadEvent.observe(this) {
            flow({ openOnboardingScreen() }, {
                // canOpenAOA is checked again inside displayAppOpenAds, and when it fails here the
                // ad step is skipped entirely.
                if (canOpenAOA(StateRunning.FOREGROUND))
                    displayAppOpenAds(StateRunning.FOREGROUND)
                else launchDSThenGoHomeScreen()
            })
        }
        // Only a fetched or activated config leads to the consent form; any other result is just
        // logged.
        MainApplication.getInstance().liveDataFirstInit.observe(this) {
            when {
                it.isFetched() || it.isActivated() -> showConsentForm()
                else -> Logger2.log("Remote Config load failed")
            }
        }
    }

    private fun flow(onboarding: Runnable, onDirectStore: Runnable) {
        // The flag is marked before onboarding runs, so every later launch takes the ad and
        // direct-store branch.
        if (firstTimeOpenOnboarding()) {
            markOpenOnboarding()
            onboarding.run()
        } else {
            onDirectStore.run()
        }
    }

    private fun openOnboardingScreen() {
        onboardingScreenResult.launch(OnboardingIntentFactory.getManageActivityIntent(this))
    }

    override fun hasPurchases(isPremium: Boolean) {
        isPurchased = isPremium
    }

    /**
     * Launchers are registered during construction, because the Activity Result API requires
     * registration before the activity is started.
     */
    init {
        onboardingScreenResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Runs whatever result code onboarding returns.
                if (PostOnboardingAds.isEnabled()) {
                    PostOnboardingAds.show(this, this) {
                        goToHomeScreenFromOnboarding()
                    }
                } else {
                    goToHomeScreenFromOnboarding()
                }
            }
        // call from DS then go home screen
        directStoreLauncherResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Calls the isPurchased() method, not the field, so the application's purchase
                // state also blocks the promotion.
                if (DirectStoreLauncher.shouldShowPromotion() && !isPurchased()) {
                    goToPromotionDirectStore()
                } else {
                    gotoHomeScreen()
                }
            }

        // call from DS -> Promotion
        directStorePromotionResult =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                gotoHomeScreen()
            }
    }

    override fun onDestroy() {
        ActivityUtils.showSystemBars(this, WindowInsetsCompat.Type.navigationBars())
        aoaTimer?.cancel()
        super.onDestroy()
    }

    private val billingClientManager: BillingClientManager by inject()

    override val billingManager: BillingClientManager
        get() = billingClientManager

    private fun goToDirectStore(directStoreFrom: DirectStoreFrom, bundle: Bundle?) {
        // Only ONBOARDING gets a source tag; LAUNCH and every other value pass null.
        val type = when(directStoreFrom) {
            DirectStoreFrom.ONBOARDING -> DirectStoreType.ONBOARDING.source
            DirectStoreFrom.LAUNCH -> null
            else -> null
        }

        // The store's result goes to directStoreLauncherResult, so home is reached from that
        // callback and not from openDirectStore's onNext.
        DirectStoreLauncher.launch(
            this,
            directStoreFrom,
            directStoreLauncherResult,
            bundle,
            source = type
        )
    }

    internal fun goToHomeScreenFromOnboarding() {
        openDirectStore(DirectStoreFrom.ONBOARDING) {
            gotoHomeScreen()
        }
    }

    private fun goToPromotionDirectStore() {
        DirectStoreLauncher.launch(
            this, DirectStoreFrom.LAUNCH_PROMOTION,
            directStorePromotionResult, bundleOf(),
            source = DirectStoreType.PROMOTION.source
        )
    }

    private fun gotoHomeScreen() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack.
        finish()
    }

    private fun isPurchased(): Boolean {
        return MainApplication.getInstance().isPurchaseActive() || isPurchased
    }

    /**
     * The timer starts after the show call. A false result moves on at once. A null result, when
     * the application is not an AdsController, leaves the timer to move on after 3000 ms. A shown
     * ad cancels the timer and continues on dismiss.
     */
    override fun displayAppOpenAds(from: StateRunning) {
        if (canOpenAOA(from)) {
            resetTimeOpenAppIfNeeded()
            val showOpenAppAds = showOpenAppAds(
                onAdsShowing = { show ->
                    if (show) {
                        aoaTimer?.cancel()
                    }
                },
                onAdsDismiss = {
                    launchDSThenGoHomeScreen()
                }) {
            }
            aoaTimer?.start()
            // The comparison with false keeps a null result on the timer path.
            if (showOpenAppAds == false) launchDSThenGoHomeScreen()
        }
    }

    override fun showOpenAppAds(
        onAdsShowing: ((Boolean) -> Unit)?,
        onAdsDismiss: (() -> Unit)?,
        onAdsLoaded: ((Boolean) -> Unit)?
    ): Boolean? {
        // The safe cast makes this return null instead of throwing when the application does not
        // implement AdsController.
        return (MainApplication.getInstance() as? AdsController)
            ?.showOpenAppAds(this, onAdsShowing, onAdsDismiss, onAdsLoaded)
    }

    private fun launchDSThenGoHomeScreen() {
        // The timer is cancelled after the guarded call, so its onFinish cannot trigger this
        // method a second time.
        splashViewModel.validToLaunchDsThenGoHomeScreen { openDirectStore(DirectStoreFrom.LAUNCH) { gotoHomeScreen() } }
        aoaTimer?.cancel()
    }

    // Skips the direct store for purchased users or when no prices were loaded.
    private fun openDirectStore(directStoreFrom: DirectStoreFrom, onNext: Runnable) {
        // Both the billing manager's flag and the application's purchase state count as purchased.
        val hasPurchased = MainApplication.getInstance().billingManager.hasPurchases ||
                MainApplication.getInstance().isPurchaseActive()
        val configs = AppRemoteConfig.directStoreDisplayConfigs
        if (hasPurchased) {
            onNext.run()
            return
        }

        if (MainApplication.getInstance().isPackedPriceLoadedEmpty()) {
            onNext.run()
            return
        }

        // A null config counts as turned off. The onboarding store opens bottom-up, while the
        // launch store uses an empty bundle.
        when (directStoreFrom) {
            DirectStoreFrom.ONBOARDING -> {
                if (configs?.showDSAtOnboarding == true) {
                    goToDirectStore(
                        directStoreFrom, ActivityArgsBuilder()
                            .setBottomUp(true)
                            .toBundle()
                    )
                } else {
                    onNext.run()
                }
            }

            DirectStoreFrom.LAUNCH -> {
                if (configs?.showDSAtLaunch == true) {
                    goToDirectStore(directStoreFrom, bundle = bundleOf())
                } else {
                    onNext.run()
                }
            }

            else -> {
                onNext.run()
            }
        }
    }

    companion object {
        /**
         * 3 * 1000L gives 3000 ms, the wait for an app-open ad before the flow moves on.
         */
        private const val AOA_TIME_OUT = 3 * 1000L
    }
}
