/*
 * Base activity that sets its content view, plays slide animations on entry and exit, keeps a
 * keyed registry of reusable fragments, and passes permission requests from the event bus to the
 * system dialog. onCreate sets the layout and registers the loading fragment. It then calls
 * initMaintainFragment, subscribes to bus PermissionRequest messages under this activity's UUID,
 * restores saved fragments and finally calls setupView. onSaveInstanceState writes each added
 * registered fragment under its key, which onCreate reads back on recreation.
 */
package co.solvaza.library.views.base

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import co.solvaza.library.base.R
import co.solvaza.library.extension.hasAllPermissions
import co.solvaza.library.extension.inflateBinding
import co.solvaza.library.extension.logDebug
import co.solvaza.library.extension.logError
import co.solvaza.library.managers.BaseSharePreference
import co.solvaza.library.managers.BillingClientManager
import co.solvaza.library.managers.PermissionRequest
import co.solvaza.library.managers.RxBus
import co.solvaza.library.views.customs.LoadingView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import unnamed.FragmentHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as RxSchedulers
import unnamed.ViewUuidProvider

abstract class CommonBaseActivity<T : ViewBinding>(val clazz: Class<T>) :
    AppCompatActivity(),
    LayoutProvider,
    LifecycleOwner,
    ViewUuidProvider {
    /**
     * Assigned only when layoutResourceId is 0 and inflateBinding returns a binding; otherwise it
     * stays uninitialized and reading it throws.
     */
    lateinit var viewbinding: T
    /**
     * Pending permission callbacks keyed by request code, removed once the result arrives.
     */
    private val permissionRequestCallBack = hashMapOf<Int, (Boolean) -> Unit>()
    private var permissionRequestCode = 1

    abstract val billingManager: BillingClientManager

    private val baseSharePreference: BaseSharePreference by lazy {
        BaseSharePreference(this)
    }

    /**
     * When any launch through this launcher returns, the purchase lists are reset whatever the
     * result code.
     */
    internal val internalStartActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            billingManager.resetPurchaseLists()
        }

    /**
     * On first access it reads the stored count for the runtime subclass name, adds one and writes
     * it back. For example, a stored 4 yields 5 and stores 5; later reads on this instance return
     * 5 without writing again.
     */
    val launchCount: Long by lazy {
        (baseSharePreference.getData("LAUNCH_COUNT_${this::class.java.simpleName}", 0L) + 1).apply {
            baseSharePreference.storeData("LAUNCH_COUNT_${this@CommonBaseActivity::class.java.simpleName}", this)
        }
    }

    var maintainFragmentList = hashMapOf<String, FragmentHolder>()

    abstract fun setupView(savedInstanceState: Bundle?)

    @CallSuper
    open fun initMaintainFragment() {}

    /**
     * The key defaults to T's simple class name. The creator runs when forced, when no fragment is
     * held and creation is allowed, or when the held fragment is being removed. Returns null if no
     * holder exists for the key or the fragment is not a T.
     */
    inline fun <reified T : Fragment> getMaintainFragment(key: String? = null,
        createNewIfNotFound: Boolean = true, forceCreateNew: Boolean = false): T? {
        val k = key ?: T::class.java.simpleName
        return maintainFragmentList[k]?.let {
            when {
                (forceCreateNew || it.fragment == null && createNewIfNotFound ||
                    it.fragment?.isRemoving == true) -> {
                    it.fragment = it.creator.invoke()
                }
            }
            it.fragment
        } as? T
    }

    /**
     * Taken once on first access, so viewUUID stays stable and keys this activity's subscriptions
     * in RxBus.tracking.
     */
    private val uuid by lazy {
        RxBus.newUUID
    }

    override val viewUUID: Int
        get() = uuid

    val isTablet: Boolean
        get() = resources.getBoolean(R.bool.is_tablet)

    open val isBottomUpActivity: Boolean
        get() = false

    private fun overridePendingTransitionEnter() {
        if (isBottomUpActivity) {
            overridePendingTransition(R.anim.slide_up, R.anim.stay)
        } else {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }

    private fun overridePendingTransitionExit() {
        if (isBottomUpActivity) {
            overridePendingTransition(R.anim.stay, R.anim.slide_down)
        } else {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
        }
    }

    /**
     * Replaces any holder already stored under the same key.
     */
    fun addMaintainFragment(key: String, fragment: Fragment?, creator: () -> Fragment) {
        maintainFragmentList[key] = FragmentHolder(fragment, creator)
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the exit animation applies to this closing activity.
        overridePendingTransitionExit()
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransitionEnter()

        when {
            layoutResourceId != 0 -> setContentView(layoutResourceId)
            else -> inflateBinding(layoutInflater, clazz)?.let {
                viewbinding = it
                setContentView(it.root)
            }
        }

        // Registered before initMaintainFragment, so subclasses can add their own fragments
        // alongside it or replace it under the same key.
        addMaintainFragment(LoadingView::class.java.simpleName, null) {
            LoadingView()
        }

        initMaintainFragment()

        // Rxbus listener
        RxBus.apply {
            // Ensures a container exists so the add below has somewhere to go; bus messages are
            // handled on the main thread.
            tracking.getOrPut(viewUUID) { CompositeDisposable() }
            logDebug("Rxbus, New event listener: ${viewUUID}")
            tracking[viewUUID]?.add(
                RxBus.publisher.ofType(PermissionRequest::class.java)
                    .observeOn(RxSchedulers.mainThread())
                    .subscribe { message ->
                        requestPermission(message.permissionList, message.callback)
                    }
            )
        }

        // With no saved state an empty Bundle is used, so getFragment returns null. On a fresh
        // start every holder's fragment, including one passed to addMaintainFragment in
        // initMaintainFragment, becomes null and is later built by its creator.
        maintainFragmentList.keys.toList().forEach {
            maintainFragmentList[it]?.apply {
                fragment = supportFragmentManager.getFragment(savedInstanceState ?: Bundle(), it)
            }
        }

        // Exceptions from subclass setup are logged instead of ending onCreate.
        try {
            setupView(savedInstanceState)
        } catch (e: Exception) {
            logError(e)
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
            // Unregistering happens after super.onDestroy, and any exception from either step is
            // caught.
            RxBus.unRegister(this@CommonBaseActivity)
        } catch (e: Exception) {
            e.fillInStackTrace()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // True only when results exist and none is denied. The callback fires once and is then dropped.
        permissionRequestCallBack[requestCode]?.invoke(grantResults.isNotEmpty() && !grantResults.any { it != PackageManager.PERMISSION_GRANTED })
        permissionRequestCallBack.remove(requestCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only fragments currently added are saved, under the same keys onCreate reads back.
        val validKey = maintainFragmentList.keys.toList().filter {
            maintainFragmentList[it] != null && maintainFragmentList[it]?.fragment?.isAdded == true
        }

        validKey.forEach {
            supportFragmentManager.putFragment(outState, it, maintainFragmentList[it]?.fragment!!)
        }
    }

    fun openPlaystoreAccount(sku: String?) {
        try {
            // Without an sku this opens the general subscriptions page; otherwise the sku and this
            // app's package are added as query parameters. Failures such as no app handling the
            // link are caught.
            val url = when {
                sku.isNullOrEmpty() -> "https://play.google.com/store/account/subscriptions"
                else -> "https://play.google.com/store/account/subscriptions?sku=$sku&package=${packageName}"
            }

            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestPermission(permissionList: List<String>, callback: (Boolean) -> Unit) {
        // If every permission is already held, the callback fires at once with true and no request
        // code is used.
        if (hasAllPermissions(this, permissionList)) {
            callback.invoke(true)
        } else {
            // Post-increment: the first request uses code 1 and the next uses 2, so pending
            // callbacks do not overwrite each other.
            val requestCode = permissionRequestCode++
            ActivityCompat.requestPermissions(this, permissionList.toTypedArray(), requestCode)
            permissionRequestCallBack[requestCode] = callback
        }
    }

    open fun showLoading(loadingInfo: String?, onDismissClicked: (() -> Unit)?) {
        getMaintainFragment<LoadingView>(LoadingView::class.java.simpleName)?.apply {
            // A shown instance is dismissed first so the same fragment is never shown twice.
            if (isAdded) {
                dismiss()
            }
            this.loadingInfo = loadingInfo
            onDismissPressed = onDismissClicked
            show(supportFragmentManager, LoadingView::class.java.simpleName)
        }
    }

    open fun hideLoading() {
        // Passing false means hiding never creates a loading fragment when none is held.
        getMaintainFragment<LoadingView>(
            LoadingView::class.java.simpleName, false)?.dismiss()
    }
}
