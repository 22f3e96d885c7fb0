/*
 * Provides a base dialog fragment that builds its view from a layout resource or a view binding
 * and keeps named child fragments, such as a loading view, across state restore. Each maintained
 * fragment is stored in maintainFragmentList as a holder with its current instance and a creator.
 * getMaintainFragment builds or rebuilds instances through that creator. onSaveInstanceState
 * stores added instances in the child fragment manager under their keys, and onCreate reads them
 * back only for keys registered before that step.
 */
package co.solvaza.library.views.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import co.solvaza.library.extension.castTo
import co.solvaza.library.extension.inflateBinding
import co.solvaza.library.extension.logError
import co.solvaza.library.managers.RxBus
import co.solvaza.library.views.customs.LoadingView
import unnamed.FragmentHolder
import unnamed.ViewUuidProvider

abstract class CommonBaseDialogFragment<T : ViewBinding>(val viewBindingClass: Class<T>) :
    DialogFragment(), LayoutProvider, ViewUuidProvider {
    private val uuidDelegate = lazy {
        RxBus.newUUID
    }
    /**
     * The id is created only on first read and then stays the same for this instance.
     */
    override val viewUUID: Int by uuidDelegate

    open val isFullScreen: Boolean = true

    /*
    Maintain Fragment
     */

    // use this to store the loading fragment
    var maintainFragmentList: HashMap<String, FragmentHolder> = hashMapOf()

    /**
     * Replaces any holder already stored under the same key.
     */
    fun addMaintainFragment(
        key: String,
        fragment: Fragment?,
        creator: () -> Fragment
    ) {
        maintainFragmentList[key] =
            FragmentHolder(fragment, creator)
    }

    /**
     * With key null and F = LoadingView, the key is LoadingView's simple name. A registered entry
     * with a null fragment and createNewIfNotFound true gets a new instance; an unregistered key
     * returns null, and a stored fragment of another type also yields null through the safe cast.
     */
    inline fun <reified F : Fragment> getMaintainFragment(
        key: String? = null,
        createNewIfNotFound: Boolean = true,
        forceCreateNew: Boolean = false
    ): F? {
        val keyName = key ?: F::class.java.simpleName
        val maintainFragment = maintainFragmentList[keyName]
        if (maintainFragment != null) {
            if (forceCreateNew || (maintainFragment.fragment == null && createNewIfNotFound)) {
                maintainFragment.fragment = maintainFragment.creator()
            } else if (maintainFragment.fragment != null && maintainFragment.fragment!!.isRemoving) {
                maintainFragment.fragment = maintainFragment.creator()
            }
        }
        val returnObject: Fragment? =
            maintainFragment?.fragment
        return returnObject as? F
    }

    /*
        End block maintain fragment
     */

    var viewbinding: T? = null

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFullScreen) {
            this.setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar)
        }
        // Registered before initMaintainFragment and the restore loop, so subclasses can add
        // entries and all of them are restored together.
        addMaintainFragment(
            LoadingView::class.java.simpleName,
            null
        ) { LoadingView() }
        initMaintainFragment()
        // restore maintained fragments saved in onSaveInstanceState
        maintainFragmentList.keys.toList().forEach { key ->
            maintainFragmentList[key]?.fragment =
                childFragmentManager.getFragment(
                    savedInstanceState
                        ?: Bundle(), key
                )
        }
    }

    @CallSuper
    open fun initMaintainFragment() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A nonzero layout id takes precedence, and viewbinding then stays null.
        if (layoutResourceId != 0) {
            return View.inflate(context, layoutResourceId, null)
        }
        viewbinding = inflateBinding(inflater, viewBindingClass)
        return viewbinding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewbinding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only fragments currently added are saved, each under its map key, matching the lookup in
        // onCreate.
        maintainFragmentList.keys.toList().filter { maintainFragmentList[it] != null }
            .filter { maintainFragmentList[it]?.fragment != null && maintainFragmentList[it]?.fragment!!.isAdded }
            .forEach { childFragmentManager.putFragment(outState, it, maintainFragmentList[it]!!.fragment!!) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If setupView throws, the error is logged and onFinishLoading is not called.
        try {
            setupView(savedInstanceState)
            onFinishLoading?.invoke()
        } catch (e: Exception) {
            logError(e)
        }
    }

    var onFinishLoading: (() -> Unit)? = null

    open fun showLoading(loadingInfo: String?, onDismissClicked: (() -> Unit)?) {
        val loadingDialog = getMaintainFragment<LoadingView>(
            LoadingView::class.java.simpleName
        )
            ?: return
        // An already shown loading view is dismissed first so it can be shown again with the new
        // info and callback.
        if (loadingDialog.isAdded) {
            loadingDialog.dismiss()
        }

        loadingDialog.loadingInfo = loadingInfo
        loadingDialog.onDismissPressed = onDismissClicked
        loadingDialog.show(childFragmentManager, LoadingView::class.java.simpleName)
    }

    open fun hideLoading() {
        // Passes false for creation so hiding never builds a new loading view just to dismiss it.
        getMaintainFragment<LoadingView>(
            LoadingView::class.java.simpleName, false
        )?.dismiss()
    }

    val isTablet: Boolean
        get() = requireActivity().castTo<CommonBaseActivity<*>>().isTablet

    abstract fun setupView(savedInstanceState: Bundle?)
}
