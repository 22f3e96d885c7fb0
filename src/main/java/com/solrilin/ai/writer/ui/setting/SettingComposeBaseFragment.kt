/*
 * Base for settings screens drawn with Compose inside a view-binding fragment. onCreateView
 * inflates the compose layout, stores the binding and fills its ComposeView with the subclass's
 * SetComposeContent. The root of that stored binding becomes the fragment's view.
 */
package com.solrilin.ai.writer.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.solrilin.ai.writer.databinding.FragmentSettingComposeBinding

abstract class SettingComposeBaseFragment : SettingFragmentBaseFragment<FragmentSettingComposeBinding>(
    FragmentSettingComposeBinding::class.java
) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        setViewbinding(FragmentSettingComposeBinding.inflate(
            inflater,
            container,
            false
        ))

        getViewbinding()?.composeView?.apply {
            // Dispose the Composition when the view's LifecycleOwner
            // is destroyed
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            // Each subclass supplies the whole screen through this one composable.
            setContent {
                SetComposeContent()
            }
        }


        return getViewbinding()?.root
    }

    @Composable
    abstract fun SetComposeContent()

    /**
     * Left empty because all of the UI comes from SetComposeContent.
     */
    override fun setupView(savedInstanceState: Bundle?) {
    }
}
