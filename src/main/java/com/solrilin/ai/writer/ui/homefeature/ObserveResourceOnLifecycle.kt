/*
 * Runs collectResources whenever the fragment's lifecycle is at least the given state, cancelling
 * it below that state and restarting it on return.
 */
package com.solrilin.ai.writer.ui.homefeature

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun observeResourceOnLifecycle(
    fragment: Fragment,
    state: Lifecycle.State,
    block: Flow<*>,
    model: FeatureHomeViewModel,
    homeFragment: FeatureHomeFragment
) {
    fragment.apply {
        repeatOnLifecycle(state) {
            collectResources(block, fragment, model, homeFragment)
        }
    }
}
