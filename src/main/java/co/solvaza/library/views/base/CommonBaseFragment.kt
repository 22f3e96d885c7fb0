package co.solvaza.library.views.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import co.solvaza.library.base.R
import co.solvaza.library.extension.inflateBinding
import co.solvaza.library.extension.logError
import co.solvaza.library.managers.RxBus
import co.solvaza.library.views.customs.LoadingView
import unnamed.FragmentHolder
import unnamed.ViewUuidProvider

/**
 * A general purpose fragment base
 *
 * Type param [T] : is the ViewBinding instance if you need to use viewBinding
 */
abstract class CommonBaseFragment<T : ViewBinding>(val clazz: Class<T>) : Fragment(),
    LayoutProvider, ViewUuidProvider {
    /**
     * Generated on the first getViewUUID() call and then fixed for the life of this instance.
     */
    private val uuid by lazy {
        RxBus.newUUID
    }

    override val viewUUID: Int
        get() = uuid
    /**
     * A callback function to be invoked after the loading process is finished.
     */
    private var onFinishLoading: (() -> Unit)? = null

    open fun onBackPress(): Boolean {
        return false
    }

    fun getOnFinishLoading(): (() -> Unit)? {
        return onFinishLoading
    }

    fun setOnFinishLoading(onFinishLoading: (() -> Unit)?) {
        this.onFinishLoading = onFinishLoading
    }

    /**
     * Writes the same field as setOnFinishLoading. The last call made before onViewCreated is the
     * one that runs.
     */
    open fun setOnFinishLoadingListener(listener: (() -> Unit)) {
        this.onFinishLoading = listener
    }

    private var viewbinding: T? = null

    fun getViewbinding(): T? {
        return viewbinding
    }

    fun setViewbinding(viewbinding: T?) {
        this.viewbinding = viewbinding
    }

    /**
     * Gets the maintained fragment list.
     *
     * @return A HashMap containing maintained fragments.
     */
    fun getMaintainFragmentList(): HashMap<String, FragmentHolder> {
        return maintainFragmentList
    }

    /**
     * Sets the maintained fragment list.
     *
     * @param maintainFragmentList A HashMap containing maintained fragments.
     */
    fun setMaintainFragmentList(maintainFragmentList: HashMap<String, FragmentHolder>) {
        // Replaces the whole map, so holders registered earlier are dropped.
        this.maintainFragmentList = maintainFragmentList
    }

    /**
     * A HashMap to store maintained fragments.
     */
    private var maintainFragmentList: HashMap<String, FragmentHolder> = HashMap()

    /**
     * Adds a fragment to the maintainFragmentList.
     *
     * This function is a general purpose wrapper, allowing any fragment be added
     * into the base to keep track, update and destroy based on the current's lifecycle
     *
     * @param key The key used to identify the fragment in the maintainFragmentList.
     * @param fragment The fragment to be added.
     * @param creator A lambda function for creating a new instance of the fragment.
     */
    fun addMaintainFragment(key: String, fragment: Fragment?, creator: () -> Fragment) {
        // Replaces any holder already stored under the same key, together with its creator.
        this.maintainFragmentList[key] = FragmentHolder(fragment, creator)
    }

    /**
     * Retrieves a maintained fragment from the maintainFragmentList.
     *
     * This function is a generic wrapper that handles retrieving a fragment
     * that is being tracked/managed by the CommonBaseFragment.
     *
     * @param T The type of the fragment being retrieved.
     * @param key An optional key to identify the fragment. If null, the simple name
     *            of the fragment class (T) will be used.
     * @param createNewIfNotFound Whether to create a new instance of the fragment if it
     *            is not found in the maintainFragmentList. Defaults to true.
     * @param forceCreateNew Whether to always create a new instance of the fragment,
     *            even if an existing one is found. Defaults to false.
     *
     * @return The retrieved fragment, or null if it could not be found or created.
     */
    inline fun <reified T : Fragment> getMaintainFragment(
        key: String? = null,
        createNewIfNotFound: Boolean = true,
        forceCreateNew: Boolean = false
    ): T? {
        // The default key is T's simple class name. A null result means the key is unregistered,
        // no fragment is kept with createNewIfNotFound false, or the fragment is not a T.
        val finalKey = key ?: T::class.java.simpleName
        return getMaintainFragmentList()[finalKey]?.run {
            if (forceCreateNew || (fragment == null && createNewIfNotFound)) {
                fragment = creator.invoke()
            } else if (fragment?.isRemoving == true) {
                fragment = creator.invoke()
            }
            fragment as? T
        }
    }

    /**
     * Remove fragment by key
     */
    fun removeFragment(key: String) {
        // The holder and its creator stay registered, so the next getMaintainFragment builds a new
        // instance.
        maintainFragmentList[key]?.fragment = null
    }

    /**
     * Returns whether the device is a tablet
     */
    fun isTablet(): Boolean {
        // Read from a resource, so the answer follows the resource qualifiers of the current
        // configuration.
        return resources.getBoolean(R.bool.is_tablet)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // A non-zero layout id takes precedence. The view is then inflated directly and
        // viewbinding stays null.
        if (layoutResourceId != 0) {
            return View.inflate(context, layoutResourceId, null)
        } else {
            viewbinding = inflateBinding(inflater, clazz)
        }
        return viewbinding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered when the fragment itself is destroyed, not when only its view is.
        RxBus.unRegister(this)
    }

    override fun onDestroyView() {
        // Cleared before super so the binding does not hold views past this point.
        this.viewbinding = null
        super.onDestroyView()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // we have a list of fragment now
        val keys = maintainFragmentList.keys.toList()
        // Only fragments currently added are saved, since putFragment needs a fragment attached to
        // this manager. The second filter guarantees the non-null fragment below.
        keys.filter { key ->
            maintainFragmentList[key] != null
        }.filter { key ->
            maintainFragmentList[key]?.fragment?.isAdded == true
        }.forEach { key ->
            childFragmentManager.putFragment(
                outState, key, maintainFragmentList[key]?.fragment!!
            )
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registration happens on every view creation, so each return from the back stack rebuilds
        // the holders; a fragment still held under its key's tag is found again.
        addMaintainFragment(
            LoadingView::class.java.simpleName, null
        ) {
            LoadingView()
        }

        // Runs after the loading entry is added and before restoration, so subclass keys are
        // restored too.
        initMaintainFragment()

        // restore maintain fragment
        maintainFragmentList.keys.toList().forEach { key ->
            val fragmentHolder = maintainFragmentList[key]
            fragmentHolder?.let { holder ->
                val loadedFragment = childFragmentManager.getFragment(savedInstanceState ?: Bundle(), key)
                holder.fragment = loadedFragment ?: childFragmentManager.findFragmentByTag(key)
            }
        }

        // Exceptions from setupView are logged and not rethrown, and onFinishLoading is then
        // skipped.
        try {
            setupView(savedInstanceState)
            onFinishLoading?.invoke()
        } catch (ex: Exception) {
            logError(ex)
        }
    }

    /** Child should implement this function instead the onCreate of the parents*/
    @CallSuper
    open fun initMaintainFragment() {

    }

    /** Get Actual Layout Id*/
    override val layoutResourceId: Int
        get() = LayoutProvider.getDefaultLayoutId(this)


    /** Show loading view*/
    open fun showLoading(loadingInfo: String?, onDismissClicked: (() -> Unit)?) {
        val key = LoadingView::class.java.simpleName
        getMaintainFragment<LoadingView>(
            key = key, true, false
        )?.let {
            // show() adds the fragment again, so an instance that is already added is dismissed
            // first.
            if (it.isAdded) {
                it.dismiss()
            }
            it.loadingInfo = loadingInfo
            it.onDismissPressed = onDismissClicked
            it.show(childFragmentManager, LoadingView::class.java.simpleName)
        }
    }

    /** Hide loading*/
    open fun hideLoading() {
        val key = LoadingView::class.java.simpleName
        // With createNewIfNotFound set to false, a call made before any showLoading finds no
        // instance, so nothing is dismissed.
        getMaintainFragment<LoadingView>(
            key = key, false, false
        )?.dismiss()
    }


    /** This function is automatically called once the view is created
     *
     * Example:
     *
     * override fun setupView()
     * {
     *      call starting points inside here
     * }
     */
    abstract fun setupView(savedInstanceState: Bundle?)
}
