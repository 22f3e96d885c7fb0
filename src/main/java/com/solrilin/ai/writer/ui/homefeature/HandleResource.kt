/*
 * Handles one ResponseResource emission for the feature home screen. It logs the emission. On
 * success with non-empty extracted text and a pending request, it records token usage, saves
 * history and posts navigation to the result. On failure it reports the throwable, then pushes the
 * loading flag to the fragment.
 */
package com.solrilin.ai.writer.ui.homefeature

import androidx.fragment.app.Fragment
import com.solrilin.ai.writer.ext.postToMainThread
import com.solrilin.ai.writer.models.CompletionResponse
import com.solrilin.ai.writer.models.ResponseResource
import unnamed.Logger
import unnamed.UsageTracker
import unnamed.ResponseExtractor

fun handleResource(
    fragment: Fragment,
    model: FeatureHomeViewModel,
    homeFragment: FeatureHomeFragment,
    resource: ResponseResource<*>
) {
    Logger.log("LOG_STATE_FLOW", "Id:${fragment.javaClass.name} $resource")
    if (resource is ResponseResource.Success) {
        (resource.getValueOrNull() as CompletionResponse?)?.let { response ->
            val result = ResponseExtractor.extractText(response) ?: ""

            // A success with a null value or empty text leaves the loading state untouched.
            if (result.isNotEmpty()) {
                if (model.isRequested) {
                    UsageTracker.usedTokenAndUsedQuota(
                        usage = response.usage,
                        feature = homeFragment.viewModel.selectedFeature
                    )
                    // The returned history id is what the posted navigation action opens.
                    val historyId = model.saveHistory(result)
                    model.requestDone()
                    // Navigation is queued on the main thread rather than run inside this handler.
                    homeFragment.postToMainThread(NavigateToResultAction(homeFragment, historyId))
                }

                homeFragment.handleLoading(resource.isLoading)
            }

        }
    } else {
        if (resource is ResponseResource.Fail) {
            resource.getThrowableOrNull()?.let {
                homeFragment.handleError(it)
            }
        }
        homeFragment.handleLoading(resource.isLoading)
    }
}
