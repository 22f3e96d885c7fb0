/*
 * Hosts the app's navigation graph in a single activity and keeps the bottom navigation bar, the
 * bottom banner ad container and the history edit bar in step with the current screen. Three flags
 * (isImeShowing, isHideBottomBannerAds, isShowBottomNavigation) are shared by the destination
 * listener, the fragment-result listeners, the banner callback and the purchase callback, and each
 * path recomputes container visibility from them. Child fragments talk to the activity only
 * through FragmentManager results keyed by fixed string pairs, and the activity answers the
 * history screen the same way. A NetworkObserver created in onCreate feeds a flow that opens a
 * single no-connection dialog while the activity is started. Every ad call is forwarded to
 * MainApplication when it is an AdsController and is skipped otherwise.
 */
package com.solrilin.ai.writer

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.MultiAdsManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solrilin.ai.writer.bases.AdsController
import com.solrilin.ai.writer.bases.CounterActivity
import com.solrilin.ai.writer.bases.StateRunning
import com.solrilin.ai.writer.databinding.ActivityMainBinding
import com.solrilin.ai.writer.models.DailyFreeUsageHelper
import com.solrilin.ai.writer.models.EventInterstitialAds
import com.solrilin.ai.writer.models.toMillis
import com.solrilin.ai.writer.ui.dialogpopup.networkpopup.NetworkAvailability
import com.solrilin.ai.writer.ui.dialogpopup.networkpopup.NetworkObserver
import com.solrilin.ai.writer.ui.dialogpopup.networkpopup.NoConnectionPopupDialogFragment
import com.solrilin.ai.writer.ui.homefeature.FeatureHomeFragment
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import unnamed.AdsHost
import unnamed.AnalyticsTracker
import unnamed.AppLogger
import unnamed.AppOpenAdsDisplayer
import unnamed.AppRemoteConfig
import unnamed.AppStateListener
import unnamed.ViewExtUtils

class MainActivity :
    CounterActivity<ActivityMainBinding>(
        ActivityMainBinding::class.java
    ), AdsHost, AppOpenAdsDisplayer, AppStateListener {

    /**
     * Set true on the settings destination, for a premium account, or by hasPurchases(true); the
     * banner callback, the keyboard listener and showHideBannerAdsContainer all read it.
     */
    private var isHideBottomBannerAds: Boolean = false
    private var bottomNavigationView: BottomNavigationView? = null

    /**
     * Written only by the keyboard fragment result; while true, both the banner and the bottom
     * navigation are hidden.
     */
    private var isImeShowing: Boolean = false

    /**
     * Starts true and is rewritten inside a posted runnable on each destination change, so it lags
     * the navigation event by one message-queue turn.
     */
    internal var isShowBottomNavigation: Boolean = true

    /**
     * Stays null until onCreate, so proactiveNetworkCheck called earlier does nothing.
     */
    private var networkObserver: NetworkObserver? = null

    /**
     * Created once on the first Unavailable event and reused afterwards, so its isShowing state
     * can block a second show.
     */
    private var noConnectionPopup: NoConnectionPopupDialogFragment? = null

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; the grant result is not used.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
    }

    private val multiAdsManager: MultiAdsManager by inject()
    private val sharePreference: BaseSharePreference by inject()

    /**
     * Asks only on API 33 and above, and only when the permission is missing and no rationale is
     * due; in the rationale case nothing is shown or requested.
     */
    private fun askNotificationPermission() {
        // This is only necessary for API Level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Notifications are already allowed.
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    override fun setupView(savedInstanceState: Bundle?) {
        super.setupView(savedInstanceState)
        statusBarTintToDarkTheme()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)

        MainApplication.getInstance().showUpdatePopup(this, 47)
        // The container is shown only when the callback reports true, the keyboard is hidden and
        // the current screen does not hide the banner; otherwise it is removed from layout.
        displayBannerAds(viewbinding.adsContainer) {
            if (it && !isImeShowing && !isHideBottomBannerAds) {
                ViewExtUtils.visible(viewbinding.adsContainer)
            } else {
                ViewExtUtils.gone(viewbinding.adsContainer)
            }
        }

        askNotificationPermission()

        initNavController()

        initView()
    }

    /**
     * Looks up the nav host under R.id.main_container and returns null when no NavHostFragment is
     * there, so callers must handle a missing count.
     */
    private fun getStackCount(): Int? {
        return (supportFragmentManager.findFragmentById(R.id.main_container) as NavHostFragment?)?.childFragmentManager?.backStackEntryCount
    }

    private fun initNavController() {
        // Any exception, such as the cast failing when main_container holds no NavHostFragment, is
        // swallowed, and the bottom bar is then left unbound to navigation.
        try {
            val navHostFragment =
                supportFragmentManager.findFragmentById(R.id.main_container) as NavHostFragment
            val navController = navHostFragment.navController
            val bottomBarId = R.id.bottom_navigation_view
            bottomNavigationView = findViewById(bottomBarId)

            navController.addOnDestinationChangedListener { _, destination, _ ->
                val settingScreenId : Int = R.id.settingFragment

                if (destination.id == settingScreenId) {
                    AnalyticsTracker.onSettingScreenShown()
                }
                // update current bottom bar visible state
                // Show bottom bar on root level destinations, otherwise hide it
                val rootLevelDestinations = listOf(
                    R.id.featureHomeFragment,R.id.settingFragment
                )

                // Visibility is applied in a posted runnable on the bar, so code that reads
                // isShowBottomNavigation straight after a navigation still sees the previous
                // screen's value.
                bottomNavigationView?.post {
                    isShowBottomNavigation = destination.id in rootLevelDestinations
                    bottomNavigationView?.visibility =
                        if (isShowBottomNavigation) View.VISIBLE else View.GONE
                }
                // Recomputed for every destination from the settings id and isPremiumAccount
                // alone, so a true value set earlier by hasPurchases is overwritten here;
                // isImeShowing is not consulted on this path.
                viewbinding.adsContainer.let {
                    isHideBottomBannerAds =
                        R.id.settingFragment == destination.id
                                || MainApplication.getInstance().isPremiumAccount()
                    if (isHideBottomBannerAds) {
                        ViewExtUtils.gone(it)
                    } else {
                        ViewExtUtils.visible(it)
                    }
                }
            }

            bottomNavigationView?.setupWithNavController(navController)
            // A null icon tint lets the menu icons draw in their own colors instead of the
            // selected and unselected tint.
            bottomNavigationView?.itemIconTintList = null
            bottomNavigationView?.itemActiveIndicatorColor = null
        } catch (e: Exception) {

        }
    }

    /**
     * Both buttons forward a fixed true value to the history screen, and only while the edit bar
     * is visible, so taps on a hidden bar send nothing.
     */
    private fun initView() {
        viewbinding.layoutEditHistoryBottomBar.apply {
            tvSelectAll.setOnClickListener {
                if (cslEditBottomBar.visibility != View.VISIBLE) {
                    return@setOnClickListener
                }

                supportFragmentManager.setFragmentResult(
                    "PARENT_ACT_TO_HISTORY_SELECT_ALL_REQUEST_KEY",
                    bundleOf("PARENT_ACT_TO_HISTORY_SELECT_ALL_BUNDLE_KEY" to true)
                )
            }

            icDelete.setOnClickListener {
                if (cslEditBottomBar.visibility != View.VISIBLE) {
                    return@setOnClickListener
                }

                supportFragmentManager.setFragmentResult(
                    "PARENT_ACT_TO_HISTORY_DELETE_REQUEST_KEY",
                    bundleOf("PARENT_ACT_TO_HISTORY_DELETE_BUNDLE_KEY" to true)
                )
            }
        }

    }

    fun proactiveNetworkCheck() {
        networkObserver?.proactiveNetworkCheck(this)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networkObserver = NetworkObserver(this, lifecycle)
        lifecycle.addObserver(networkObserver!!)
        lifecycleScope.launch {
            // Collection starts on each STARTED and is cancelled on STOPPED, so the popup can only
            // be shown while the activity is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                networkObserver?.networkAvailableSharedFlow
                    ?.collect { networkAvailability ->
                        when (networkAvailability) {
                            // An Available event does not dismiss a popup that is already open.
                            NetworkAvailability.Available -> {
                            }

                            NetworkAvailability.Unavailable -> {
                                    if (noConnectionPopup == null) {
                                        noConnectionPopup = NoConnectionPopupDialogFragment()
                                    }

                                    // Check if the fragment is already added or being shown
                                    supportFragmentManager.executePendingTransactions()
                                    if (noConnectionPopup?.isShowing() == true) {
                                        return@collect
                                    }

                                    // show can throw after the state has been saved; the throwable
                                    // is dropped and the next Unavailable event tries again.
                                    try {
                                        noConnectionPopup?.show(
                                            supportFragmentManager,
                                            NoConnectionPopupDialogFragment::class.simpleName
                                        )
                                    } catch (ignore: Throwable) {
                                        // ignore
                                    }
                            }
                        }
                    }
            }
        }
        // Listeners are tied to this activity's lifecycle, so results are delivered only while it
        // is at least STARTED.
        onFragmentResultListener()
        DailyFreeUsageHelper.initFreeUsage(sharePreference)
    }

    /**
     * A missing nav host counts as -1, so finishing then depends on isTaskRoot alone. For example,
     * a count of 0 finishes; a count of 2 finishes only at the task root; otherwise nothing
     * happens here.
     */
    fun backPressed() {
        val stackCount = getStackCount() ?: -1
        AppLogger.log(this, "onBackPressed ${stackCount}")
        if (stackCount == 0 || isTaskRoot) {
            finish()
        }
    }

    /**
     * canOpenAOA decides from the running state; when it passes, the open-time reset happens
     * before the ad is requested.
     */
    override fun displayAppOpenAds(from: StateRunning) {
        if (canOpenAOA(from)) {
            resetTimeOpenAppIfNeeded()
            showOpenAppAds()
        }
    }

    /**
     * Reads only isHideBottomBannerAds, so it can show the container while the keyboard is up.
     */
    private fun showHideBannerAdsContainer() {
        viewbinding.adsContainer.let {
            if (isHideBottomBannerAds) {
                ViewExtUtils.gone(it)
            } else {
                ViewExtUtils.visible(it)
            }
        }
    }

    /**
     * In selection mode the navigation bar turns INVISIBLE, keeping its layout space, while the
     * edit bar is shown; off a root destination the bar is then removed with gone whatever
     * isSelectable is.
     */
    private fun updateSelectableBottomBar(isSelectable: Boolean) {
        viewbinding.apply {
            bottomNavigationView.let {
                ViewExtUtils.withView(it) { view ->
                    view.visibility = if (isSelectable) View.INVISIBLE else View.VISIBLE
                    if (!isShowBottomNavigation) {
                        ViewExtUtils.gone(it)
                    }
                    showHideBannerAdsContainer()
                }
            }

            layoutEditHistoryBottomBar.cslEditBottomBar.visibility =
                if (isSelectable) View.VISIBLE else View.GONE
        }
    }

    override fun showAdsRewards(onFailed: () -> Unit, onSuccess: () -> Unit) {
        (MainApplication.getInstance() as? AdsController)?.showAdsRewards(this, onFailed, onSuccess)
    }

    /**
     * Checks run in order: event, remote interstitial config, view, then the pacing check.
     * toMillis maps the event to a delay: null or negative shows nothing, 0 shows at once, and for
     * example 1500 shows 1.5 s later through a runnable run on the view. Pacing is not checked
     * again when the delayed runnable runs.
     */
    override fun showInterstitialAdsWithView(view: View?, event: EventInterstitialAds?) {
        if (event == null) return
        val interstitialAdsConfig =
            AppRemoteConfig.instance.adsConfigs?.interstitialAds ?: return
        view ?: return
        val cachedMinAdsDelayMilliseconds =
            interstitialAdsConfig.toMillis(event)
        if (!canShowNextInterstitialAds()) {
            return
        }
        when {
            cachedMinAdsDelayMilliseconds == null || cachedMinAdsDelayMilliseconds < 0 -> return
            cachedMinAdsDelayMilliseconds == 0 -> showInterstitialAds(event)
            else -> ViewExtUtils.runDelayed(
                view = view,
                delayMilliseconds = cachedMinAdsDelayMilliseconds.toLong(),
            ) { showInterstitialAds(event) }
        }
    }

    /**
     * Skipped for an active purchase or when MultiAdsManager has no interstitial ready; otherwise
     * the last-shown time is marked right after the request.
     */
    private fun showInterstitialAds(event: EventInterstitialAds) {
        if (MainApplication.getInstance().isPurchaseActive()) {
            return
        }
        if (!multiAdsManager.isInterstitialReady()) {
            return
        }
        val originApp = (MainApplication.getInstance() as? AdsController)

        originApp?.showInterstitialAds(this, event.name)
        markLastTimeInterstitial()
    }

    override fun showOpenAppAds(
        onAdsShowing: ((feature: Boolean) -> Unit)?,
        onAdsDismiss: (() -> Unit)?,
        onAdsLoaded: ((feature: Boolean) -> Unit)?
    ): Boolean? {
        // Returns null when the application is not an AdsController.
        return (MainApplication.getInstance() as? AdsController)?.showOpenAppAds(
            activity = this,
            onAdsShowing = onAdsShowing,
            onAdsDismiss = onAdsDismiss,
            onAdsLoaded = onAdsLoaded
        )
    }

    /**
     * Each request key pairs with its own bundle key; a missing boolean reads as false.
     */
    private fun onFragmentResultListener() {

        with(supportFragmentManager) {
            setFragmentResultListener(
                "HISTORY_TO_PARENT_ACT_SELECTABLE_REQUEST_KEY",
                this@MainActivity
            ) { _, bundle ->
                updateSelectableBottomBar(
                    bundle.getBoolean(
                        "HISTORY_TO_PARENT_ACT_SELECTABLE_BUNDLE_KEY"
                    )
                )
            }

            setFragmentResultListener(
                "HISTORY_TO_PARENT_ACT_SELECT_ALL_REQUEST_KEY",
                this@MainActivity
            ) { _, bundle ->
                viewbinding.layoutEditHistoryBottomBar.tvSelectAll.text = getString(
                    if (bundle.getBoolean(
                            "HISTORY_TO_PARENT_ACT_SELECT_ALL_BUNDLE_KEY"
                        )
                    ) R.string.deselect_all else R.string.select_all
                )
            }

            // The navigation bar is shown only with the keyboard hidden on a root destination; the
            // banner is hidden when either the keyboard is up or the hide flag is set.
            setFragmentResultListener(
                "SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_REQUEST_KEY",
                this@MainActivity
            ) { _, bundle ->

                isImeShowing =
                    bundle.getBoolean("SHOW_HIDE_NAV_AND_BANNER_TO_PARENT_ACT_PREVIEW_KEYBOARD_BUNDLE_KEY")

                viewbinding.bottomNavigationView.visibility =
                    if (!isImeShowing && isShowBottomNavigation) View.VISIBLE else View.GONE

                viewbinding.adsContainer.visibility =
                    if (isImeShowing || isHideBottomBannerAds) View.GONE else View.VISIBLE
            }

        }

    }

    override fun displayBannerAds(viewGroup: ViewGroup?, onHideOrShow: (Boolean) -> Unit) {
        (MainApplication.getInstance() as? AdsController)?.displayBannerAds(
            viewGroup,
            onHideOrShow
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from other activities.
        dailyResetFreeUsage()
    }

    /**
     * A true value latches the hide flag, but a false one never clears it, so the container stays
     * hidden until the destination listener recomputes the flag.
     */
    override fun hasPurchases(isPremium: Boolean) {
        if (isPremium) {
            isHideBottomBannerAds = true
        }
        viewbinding.adsContainer.visibility =
            if (isImeShowing || isPremium || isHideBottomBannerAds) View.GONE else View.VISIBLE
    }

    override fun appToForeground() {
        // After 200 ms, only the first child of the nav host is tried, and tracking runs only when
        // that child is a FeatureHomeFragment.
        Handler(Looper.getMainLooper()).postDelayed({
            supportFragmentManager.findFragmentById(R.id.main_container)
                ?.childFragmentManager?.fragments?.getOrNull(0)?.let {
                (it as? FeatureHomeFragment)?.trackingFeatureTap()
            }
        }, 200)
    }
}
