package co.solvaza.library.views.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.logError
import co.solvaza.library.managers.RxBus
import co.solvaza.library.views.customs.LoadingViewNoBinding
import unnamed.FragmentHolder
import unnamed.ViewUuidProvider

/**
 *  A base dialog fragment with common functionality for managing loading views and maintaining fragment states.
 *
 *  **Important**: This is a NO Binding version, you can use this if you want to custom your own layout and you don't want to use view binding
 */
abstract class CommonBaseDialogFragmentNoBinding : DialogFragment(), LayoutProvider,
    ViewUuidProvider {
    /**
     * Gets the maintained fragment list.
     *
     * @return A HashMap containing maintained fragments.
     */

    /**
     * Sets the maintained fragment list.
     *
     * @param maintainFragmentList A HashMap containing maintained fragments.
     */
    var maintainFragmentList: HashMap<String, FragmentHolder> = HashMap()

    /**
     * Generated on the first getViewUUID() call and then fixed for the life of this instance.
     */
    private val uuid by lazy {
        RxBus.getNewUUID()
    }

    override fun getViewUUID(): Int {
        return uuid
    }

    /**
     * A callback function to be invoked after the loading process is finished.
     */
    var onFinishLoading: (() -> Unit)? = null

    /**
     * Adds a fragment to the maintainFragmentList.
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
     * that is being tracked/managed by this dialog fragment.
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
        // The default key is T's simple class name, so it only finds entries registered under that
        // same name.
        val finalKey = key ?: T::class.java.simpleName
        return maintainFragmentList[finalKey]?.run {
            // The creator runs only if this key was registered. Unknown keys return null.
            // forceCreateNew always replaces the fragment, and a null fragment is rebuilt only
            // when createNewIfNotFound is true.
            if (forceCreateNew || (fragment == null && createNewIfNotFound)) {
                fragment = creator.invoke()
            } else if (fragment?.isRemoving == true) {
                fragment = creator.invoke()
            }
            // Yields null when the stored fragment is not a T.
            fragment as? T
        }
    }

    /**
     * Show loading view
     */
    open fun showLoading(loadingInfo: String?, onDismissClicked: (() -> Unit)?) {
        val key = LoadingViewNoBinding::class.java.simpleName
        getMaintainFragment<LoadingViewNoBinding>(
            key = key, true, false
        )?.let {
            // show() adds the dialog again, so an instance that is already added is dismissed
            // first.
            if (it.isAdded) {
                it.dismiss()
            }
            it.setLoadingInfo(loadingInfo)
            it.setOnDismissPressed(onDismissClicked)
            it.show(childFragmentManager, LoadingViewNoBinding::class.java.simpleName)
        }
    }

    /**
     * Hide loading
     */
    open fun hideLoading() {
        val key = LoadingViewNoBinding::class.java.simpleName
        // With createNewIfNotFound set to true, a call made before any showLoading builds an
        // instance through the creator before dismissing it.
        getMaintainFragment<LoadingViewNoBinding>(
            key = key, true, false
        )?.dismiss()
    }

    /**
     * Fullscreen mode is default
     */
    open fun isFullScreen(): Boolean {
        return true
    }


    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen()) {
            // setStyle must run here, before the dialog is built in onCreateDialog.
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        }

        addMaintainFragment(
            LoadingViewNoBinding::class.java.simpleName, null
        ) {
            LoadingViewNoBinding()
        }

        // Runs after the loading entry is registered and before restoration, so subclass keys are
        // restored too. A subclass reusing the loading key replaces that entry.
        initMaintainFragment()

        // restore maintain fragment
        maintainFragmentList.keys.toList().forEach { key ->
            val fragmentHolder = maintainFragmentList[key]
            fragmentHolder?.let { holder ->
                val loadedFragment = childFragmentManager.getFragment(savedInstanceState ?: Bundle(), key)
                holder.fragment = loadedFragment
            }
        }
    }

    /**
     * Child should implement this function instead the onCreate of the parents
     */
    @CallSuper
    open fun initMaintainFragment() {

    }

    /**
     *  Do not try to do anything with the view, we cannot ensure that the view is already here, use onViewCreated instead
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        return View.inflate(context, getLayoutResourceId(), null)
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Exceptions from setupView are logged and not rethrown, and onFinishLoading is then
        // skipped.
        try {
            setupView(savedInstanceState)
            onFinishLoading?.invoke()
        } catch (ex: Exception) {
            ex.logError()
        }
    }
    /**
     * Get Actual Layout Id
     */
    override fun getLayoutResourceId(): Int {
        return LayoutProvider.getDefaultLayoutId(this)
    }

    fun isTablet(): Boolean {
        // Throws if the fragment is not attached to an activity.
        val activity = requireActivity()
        val castedActivity =
            activity.castTo<CommonBaseActivityNoBinding>()
        return castedActivity.isTablet()
    }

    /**
     * This function is automatically called once the view is created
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
