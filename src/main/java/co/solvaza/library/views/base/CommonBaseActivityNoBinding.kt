/*
 * An abstract base activity that sets its content view from getLayoutResourceId, plays enter and
 * exit slide animations, and keeps a keyed registry of reusable fragments that are put into and
 * read back from the saved-instance Bundle through the FragmentManager. In onCreate the loading
 * fragment is registered first, then subclasses add theirs in initMaintainFragment, saved
 * instances are reattached, and only then setupView runs. Permission requests come in directly or
 * as PermissionRequest events on RxBus under this screen's UUID. Each one gets an increasing
 * request code, and its stored callback is answered and dropped in onRequestPermissionsResult.
 */
package co.solvaza.library.views.base

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import co.solvaza.library.R
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.getPrefs
import co.solvaza.library.extension.hasAllPermissions
import co.solvaza.library.extension.logError
import co.solvaza.library.extension.printLog
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.PermissionRequest
import co.solvaza.library.managers.RxBus
import co.solvaza.library.views.BaseApplication
import co.solvaza.library.views.customs.LoadingViewNoBinding
import kotlin.reflect.KClass
import unnamed.CompositeDisposable
import unnamed.FragmentHolder
import unnamed.Schedulers
import unnamed.ViewUuidProvider

abstract class CommonBaseActivityNoBinding : AppCompatActivity(), LayoutProvider, LifecycleOwner,
    ViewUuidProvider {

    /**
     * Pending permission callbacks, keyed by the request code that requestPermission passed to the
     * system.
     */
    private val permissionRequestCallBack = hashMapOf<Int, (Boolean) -> Unit>()
    /**
     * Next request code to hand out. It starts at 1 and grows by one per real request, so
     * overlapping requests never share a callback.
     */
    private var permissionRequestCode = 1

    private val baseSharePreference by lazy { BaseSharePreference(this) }

    /**
     * Registered while the activity is constructed, before it starts. Purchases are refreshed
     * whatever result comes back.
     */
    val internalStartActivityResult: ActivityResultLauncher<Intent> =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            BaseApplication.instance.billingManager.refreshPurchases()
        }

    // Reads the stored launch count of this screen, increments it and stores it again
    val launchCount: Long by lazy {
        // The key includes the subclass name, so each screen type keeps its own count, e.g.
        // LAUNCH_COUNT_MainActivity.
        val key = "LAUNCH_COUNT_" + this.javaClass.simpleName
        val defaultValue: Any = 0L
        val prefs = baseSharePreference.context.getPrefs()
        val type: KClass<*> = Long::class
        // type is fixed to Long, so only the Long branch runs, reading the value with a default of
        // 0L.
        val stored: Any? = when (type) {
            Int::class -> prefs.getInt(key, defaultValue as Int)
            Long::class -> prefs.getLong(key, 0L)
            Boolean::class -> prefs.getBoolean(key, defaultValue as Boolean)
            String::class -> prefs.getString(key, defaultValue as String)
            Float::class -> prefs.getFloat(key, defaultValue as Float)
            Set::class -> prefs.getStringSet(key, null)
            else -> defaultValue
        }
        // Example: a stored 4 gives a count of 5, which is written back. Being lazy, this runs
        // once per activity instance on first access, and later reads return the same number.
        val count = ((stored?.castTo<Long>() ?: defaultValue) as Number).toLong() + 1L
        baseSharePreference.putLong("LAUNCH_COUNT_" + this.javaClass.simpleName, count)
        count
    }

    /**
     * Maps a key, by default the fragment's simple class name, to a holder with the current
     * instance and a factory. onSaveInstanceState and onCreate use these same keys in the Bundle.
     */
    var maintainFragmentList = hashMapOf<String, FragmentHolder>()

    /**
     * Hook for registering fragments with addMaintainFragment. onCreate calls it after the loading
     * fragment is added and before saved instances are restored, so fragments registered here can
     * be restored.
     */
    @CallSuper
    open fun initMaintainFragment() {}

    inline fun <reified T : Fragment> getMaintainFragment(
        key: String? = null,
        createNewIfNotFound: Boolean = true,
        forceCreateNew: Boolean = false,
    ): T? {
        val maintainKey = key ?: T::class.java.simpleName
        return maintainFragmentList[maintainKey]?.let {
            // A new instance is made when forced, when none exists and creation is allowed, or
            // when the current one is being removed. The result is null if the key is
            // unregistered, the holder is empty, or the holder is not a T.
            if (forceCreateNew || (it.holder == null && createNewIfNotFound)) {
                it.holder = it.onCreate()
            } else if (it.holder?.isRemoving == true) {
                it.holder = it.onCreate()
            }
            it.holder as? T
        }
    }

    /**
     * Taken from RxBus once and kept stable for this activity instance. It keys this screen's
     * subscriptions in RxBus.tracking.
     */
    private val uuid: Int by lazy {
        RxBus.newUUID
    }

    override fun getViewUUID(): Int {
        return this.uuid
    }

    override fun getLayoutResourceId(): Int {
        return super.getLayoutResourceId()
    }

    private fun overridePendingTransitionEnter() {
        // Bottom-up screens slide up over a still previous screen; other screens slide in from the
        // right.
        if (isBottomUpActivity()) {
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        } else {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    /**
     * Mirrors the enter animation: bottom-up screens slide down, and others slide back out to the
     * right.
     */
    private fun overridePendingTransitionExit() {
        if (isBottomUpActivity()) {
            overridePendingTransition(R.anim.stay, R.anim.slide_down)
        } else {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }

    fun addMaintainFragment(key: String, fragment: Fragment?, creator: () -> Fragment) {
        this.maintainFragmentList[key] = FragmentHolder(fragment, creator)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransitionEnter()
        this.setContentView(getLayoutResourceId())
        this.addMaintainFragment(LoadingViewNoBinding::class.java.simpleName, null) {
            LoadingViewNoBinding()
        }
        initMaintainFragment()
        // Listen for permission requests posted on the bus
        if (RxBus.tracking[getViewUUID()] == null) {
            RxBus.tracking[getViewUUID()] = CompositeDisposable()
        }
        "Rxbus, New event listener: ${getViewUUID()}".printLog()
        RxBus.tracking[getViewUUID()]?.add(
            RxBus.publisher.ofType(PermissionRequest::class.java)
                .observeOn(Schedulers.mainThread())
                .subscribe {
                    requestPermission(it.permissionList, it.callback)
                }
        )
        // Iterates over a copy of the keys while holders are replaced. Without saved state an
        // empty Bundle is used, so getFragment finds nothing and the holders stay empty.
        this.maintainFragmentList.keys.toList().forEach { key ->
            this.maintainFragmentList[key]?.apply {
                this.holder = supportFragmentManager.getFragment(savedInstanceState ?: Bundle(), key)
            }
        }
        // Exceptions from setupView are logged instead of crashing the activity.
        try {
            setupView(savedInstanceState)
        } catch (ex: Exception) {
            ex.logError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The PermissionRequest subscription added in onCreate is stored under this activity's
        // UUID in RxBus.tracking.
        RxBus.unRegister(this)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the animation applies to this closing transition.
        overridePendingTransitionExit()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequestCallBack[requestCode]?.apply {
            // The callback gets true only if there are results and all are PERMISSION_GRANTED.
            if (grantResults.isNotEmpty() && !(grantResults.any { it != PackageManager.PERMISSION_GRANTED })) {
                invoke(true)
            } else {
                invoke(false)
            }
        }
        // Removed whether or not a callback matched, so each code is answered at most once.
        permissionRequestCallBack.remove(requestCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only holders whose fragment is currently added are saved. onCreate reads them back under
        // the same keys.
        maintainFragmentList.keys.toList()
            .filter { maintainFragmentList[it] != null }
            .filter { maintainFragmentList[it]?.holder?.isAdded == true }
            .forEach { key ->
                val fragment = this.maintainFragmentList[key]?.holder
                supportFragmentManager.putFragment(outState, key, fragment!!)
            }
    }

    open fun isBottomUpActivity(): Boolean = false

    /**
     * Setup view
     *
     * @param savedInstanceState get Intent by [AppCompatActivity.getIntent]
     */
    abstract fun setupView(savedInstanceState: Bundle?)

    /**
     * With a SKU, the link gets the sku and this app's package as query parameters. A null or
     * empty SKU opens the plain subscriptions page. Failures, such as no app handling the intent,
     * are only printed.
     */
    fun openPlaystoreAccount(sku: String?) {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/account/subscriptions${
                            if (sku.isNullOrEmpty()) {
                                ""
                            } else {
                                "?sku=${sku}&package=${this.packageName}"
                            }
                        }"
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestPermission(permissionList: List<String>, callback: (Boolean) -> Unit) {
        // If every permission is already granted, the callback runs at once with true and no
        // request code is used.
        if (!this.hasAllPermissions(permissionList)) {
            val currentRequestCode = this.permissionRequestCode
            this.permissionRequestCode++
            ActivityCompat.requestPermissions(
                this,
                permissionList.toTypedArray(),
                currentRequestCode
            )
            // The result arrives later through onRequestPermissionsResult, which looks up this
            // callback by its code.
            permissionRequestCallBack[currentRequestCode] = callback
        } else {
            callback.invoke(true)
        }
    }

    fun isTablet(): Boolean {
        // Comes from a boolean resource, so the answer follows the resource qualifiers of the
        // current configuration.
        return resources.getBoolean(co.solvaza.library.common.R.bool.is_tablet)
    }

    open fun showLoading(
        loadingInfo: String?,
        onDismissClicked: (() -> Unit)?
    ) {
        // Creates the loading fragment if needed. One already added is dismissed first, so show
        // can run again with the new text and dismiss action.
        this.getMaintainFragment<LoadingViewNoBinding>(
            LoadingViewNoBinding::class.java.simpleName,
            true,
            false
        )?.apply {
            if (this.isAdded) {
                this.dismiss()
            }
            this.setLoadingInfo(loadingInfo)
            this.setOnDismissPressed(onDismissClicked)
            this.show(
                supportFragmentManager,
                LoadingViewNoBinding::class.java.simpleName
            )
        }
    }

    open fun hideLoading() {
        // createNewIfNotFound is false, so hiding never creates a fragment and does nothing when
        // none exists.
        this.getMaintainFragment<LoadingViewNoBinding>(
            LoadingViewNoBinding::class.java.simpleName,
            false,
            false
        )?.apply {
            dismiss()
        }
    }
}
