/*
 * Base for detail fragments that enter with a shared-element move transition and share one toolbar
 * setup. onCreate installs the enter transition. setupToolbar wires the title, the close and back
 * buttons and the transition names that the shared elements match on. Both buttons route through
 * the overridable handleGoBack, and subclasses must supply setupView.
 */
package com.solrilin.ai.writer.bases

import android.os.Bundle
import android.text.SpannableString
import android.transition.TransitionInflater
import androidx.annotation.StringRes
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import com.solrilin.ai.writer.databinding.ToolbarDetailFragmentBinding
import com.solrilin.ai.writer.ext.navigateBack
import com.solrilin.ai.writer.views.TransitionName
import unnamed.AppRemoteConfig
import unnamed.TransitionUtils
import unnamed.gone
import unnamed.runDelayed
import unnamed.visible

abstract class DetailAnimBaseFragment<VDB : ViewBinding>(
    clazz: Class<VDB>
) : QuotaFragment<VDB>(clazz) {

    /**
     * Overriding this changes what both the close button and the back button do.
     */
    open fun handleGoBack() {
        navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.also { ctx ->
            if (isAdded) {
                // Set only when a context exists and the fragment is attached, because inflation
                // needs the context.
                this.sharedElementEnterTransition = TransitionInflater.from(ctx)
                    .inflateTransition(android.R.transition.move)
            }
        }
    }

    fun scrollToBottomWhenShowingKeyboard(scrollView: NestedScrollView?) {
        inFragmentVisible {
            // Scrolls to the bottom 250 ms later, inside inFragmentVisible. A null scrollView does
            // nothing.
            scrollView?.runDelayed(250L) {
                scrollView.fullScroll(NestedScrollView.FOCUS_DOWN)
            }
        }
    }

    fun setupToolbar(
        toolbar: ToolbarDetailFragmentBinding,
        @StringRes title: Int,
        titleStr: SpannableString? = null,
        backgroundColor: Int? = null,
        onBack: (() -> Unit)? = null,
        onClose: (() -> Unit)? = null,
    ) {
        // -1 skips the resource title. A non-null titleStr is applied afterwards, so it wins over
        // the resource title.
        if (title != -1) toolbar.txtTitle.setText(title)
        titleStr?.also { toolbar.txtTitle.text = it }
        toolbar.imgClose.setOnClickListener {
            handleGoBack()
            // onClose runs after navigating back, and only when the remote interstitial config
            // exists with isCloseScreen true.
            AppRemoteConfig.adsConfigs?.interstitialAds?.also { iAds ->
                if (iAds.isCloseScreen == true && onClose != null) {
                    onClose.invoke()
                }
            }
        }

        // Passing onBack swaps the close icon for the back icon, which navigates back and then
        // runs onBack.
        onBack?.also {
            toolbar.imgClose.gone()
            toolbar.imgBack!!.run {
                visible()
                setOnClickListener {
                    handleGoBack()
                    onBack.invoke()
                }
            }
        }

        TransitionUtils.run {
            // These names let the close icon and the title match the shared elements of the source
            // screen.
            this.setTransitionName(toolbar.imgClose, TransitionName.iconRight)
            this.setTransitionName(toolbar.txtTitle, TransitionName.title)
        }
        backgroundColor?.also { toolbar.root.setBackgroundColor(it) }
    }

    abstract override fun setupView(savedInstanceState: Bundle?)
}
