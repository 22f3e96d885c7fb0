/*
 * Collects a flow, passing each item as a ResponseResource to handleResource.
 */
package com.solrilin.ai.writer.ui.homefeature

import androidx.fragment.app.Fragment
import com.solrilin.ai.writer.models.ResponseResource
import kotlinx.coroutines.flow.Flow

suspend fun collectResources(
    block: Flow<*>,
    fragment: Fragment,
    model: FeatureHomeViewModel,
    homeFragment: FeatureHomeFragment
) {
    // Suspends until the flow completes, and an item that is not a ResponseResource fails the
    // cast.
    block.collect { resource ->
        handleResource(fragment, model, homeFragment, resource as ResponseResource<*>)
    }
}
