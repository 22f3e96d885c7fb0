/*
 * Holds the home screen's selected feature and its per-feature settings, and turns form input into
 * a completion request for that feature. onSelectFeature updates selectedFeature and mirrors it
 * into selectedFeatureLiveData. request then branches on selectedFeature, records
 * requestingFeature, and hands a filled CompletionParamBuilder to setCompletionParam from
 * BaseViewModel. Defaults for tone, modification level and tone, and writing length and technique
 * come from AppRemoteConfig, both at construction and again in resetToDefaultTone.
 */
package com.solrilin.ai.writer.ui.homefeature

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.BaseViewModel
import com.solrilin.ai.writer.domain.DefaultCompletionUseCase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.EmailPart
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.ExpandShortenPart
import com.solrilin.ai.writer.models.RephrasePart
import com.solrilin.ai.writer.models.WritingParam
import unnamed.AppRemoteConfig
import unnamed.FeatureItem
import unnamed.HistoryUseCase

class FeatureHomeViewModel(
    completionUseCase: DefaultCompletionUseCase,
    historyUseCase: HistoryUseCase
) : BaseViewModel(historyUseCase, completionUseCase) {
    /**
     * Last email receiver and description passed to request for EMAIL; clearEmailContent sets them
     * to empty strings.
     */
    var receiverEmail: String? = null
    var contentEmail: String? = null
    var selectedFeature: Endpoint = Endpoint.WRITING
    /**
     * Observable copy of selectedFeature, written by onSelectFeature.
     */
    var selectedFeatureLiveData: MutableLiveData<Endpoint> = MutableLiveData()
    /**
     * Set by request. In the EXPAND/SHORTEN branch it takes the endpoint argument, which may be
     * null or differ from selectedFeature.
     */
    var requestingFeature: Endpoint? = null
    var tone: String
    //Modify
    var modifyLevel: String
    var modifyTone: String

    // writing
    var writingLength : String?
    var writingTechnique: String?

    init {
        // The tone and level take the first usable entry, skipping levels with a null title; an
        // empty list gives an empty string.
        tone = AppRemoteConfig.toneList.firstOrNull().orEmpty()
        modifyLevel =
            AppRemoteConfig.expandShortenLevelModifications.firstOrNull { it.title != null }?.title.orEmpty()
        // The modification tone takes the second entry (index 1), not the first, and becomes empty
        // when the list has fewer than two entries.
        modifyTone = AppRemoteConfig.expandShortenToneModifications.getOrNull(1).orEmpty()
        // Although declared nullable, these are non-null after init because orEmpty turns a
        // missing config or an empty list into "".
        writingLength = AppRemoteConfig.writingModificationConfig?.length?.firstOrNull().orEmpty()
        writingTechnique = AppRemoteConfig.writingModificationConfig?.technique?.firstOrNull().orEmpty()
    }

    /**
     * Without force, selecting the current feature does nothing; force lets the same endpoint be
     * emitted again to observers.
     */
    fun onSelectFeature(endpoint: Endpoint, force : Boolean = false) {
        if (!force && selectedFeature == endpoint) return
        selectedFeature = endpoint
        // LiveData.setValue throws off the main thread, so the catch falls back to postValue,
        // which delivers the value asynchronously.
        try {
            selectedFeatureLiveData.value = endpoint
        } catch (ex: Exception) {
            selectedFeatureLiveData.postValue(endpoint)
        }

    }

    fun request(
        input: String? = null,
        rephrasePart: RephrasePart? = null,
        modifyPart: ExpandShortenPart? = null,
        emailPart: EmailPart? = null,
        writingParam: WritingParam? = null,
        endpoint: Endpoint? = null,
    ) {
        // Only the argument matching selectedFeature is read and the others are ignored. Any
        // endpoint without a branch sets no param and leaves requestingFeature unchanged.
        when (selectedFeature) {
            Endpoint.REPHRASE -> {
                requestingFeature = Endpoint.REPHRASE
                setCompletionParam(CompletionParamBuilder()
                    .addToneInput(rephrasePart?.toneInput)
                    .addContentInput(rephrasePart?.paragraphInput)
                    .addEndPointConfig(EndpointConfigHelper.getEndpointConfig(Endpoint.REPHRASE)))
            }
            // EXPAND and SHORTEN share this branch, and the endpoint argument picks the config.
            // For example, selectedFeature EXPAND with endpoint SHORTEN requests SHORTEN. A null
            // endpoint falls back to selectedFeature for the config but leaves requestingFeature
            // null.
            Endpoint.EXPAND, Endpoint.SHORTEN -> {
                requestingFeature = endpoint
                setCompletionParam(CompletionParamBuilder()
                    .addToneInput(modifyPart?.tone)
                    .addLevelModification(modifyPart?.level)
                    .addContentInput(modifyPart?.input)
                    .addEndPointConfig(EndpointConfigHelper.getEndpointConfig(endpoint ?: selectedFeature)))
            }
            Endpoint.EMAIL -> {
                requestingFeature = Endpoint.EMAIL
                // These values stay on the view model after the request until clearEmailContent
                // empties them.
                receiverEmail = emailPart?.receiver
                contentEmail = emailPart?.description
                setCompletionParam(CompletionParamBuilder()
                    .addReceiverInput(emailPart?.receiver)
                    .addToneInput(emailPart?.tone)
                    .addEmailContentInput(emailPart?.description)
                    .addEndPointConfig(EndpointConfigHelper.getEndpointConfig(Endpoint.EMAIL)))
            }

            Endpoint.WRITING -> {
                requestingFeature = Endpoint.WRITING
                // WRITING is the only branch that uses the plain input argument as content.
                setCompletionParam(CompletionParamBuilder()
                    .addWritingLength(writingParam?.length)
                    .addWritingTechnique(writingParam?.technique)
                    .addToneInput(writingParam?.tone)
                    .addContentInput(input)
                    .addEndPointConfig(EndpointConfigHelper.getEndpointConfig(Endpoint.WRITING)))
            }

            else -> {}
        }
    }

    /**
     * Builds the four picker entries and marks the one equal to selectedFeature. The Modify entry
     * is tied to EXPAND, so when selectedFeature is SHORTEN no entry is marked.
     */
    fun buildFeatureSelectItems(context: Context): List<FeatureItem> {
        return listOf(
            FeatureItem(
                Endpoint.WRITING,
                context.getString(R.string.write_an_essay_in_various_styles),
                context.getString(R.string.essay),
                R.drawable.ic_writing,
                Endpoint.WRITING == selectedFeature
            ),
            FeatureItem(
                Endpoint.REPHRASE,
                context.getString(R.string.restating_a_paragraph_in_your_own_words),
                context.getString(R.string.paraphrase),
                R.drawable.ic_repharse_symbol,
                Endpoint.REPHRASE == selectedFeature
            ),
            FeatureItem(
                Endpoint.EXPAND,
                context.getString(R.string.expand_or_shorten_your_block_of_writing),
                context.getString(R.string.modify),
                R.drawable.ic_expand_shorten_symbol,
                Endpoint.EXPAND == selectedFeature
            ),
            FeatureItem(
                Endpoint.EMAIL,
                context.getString(R.string.write_professional_email_easily),
                context.getString(R.string.email),
                R.drawable.ic_email_composer_symbol,
                Endpoint.EMAIL == selectedFeature
            )
        )
    }

    /**
     * Sets empty strings rather than null, matching the non-null defaults used elsewhere.
     */
    fun clearEmailContent() {
        receiverEmail = ""
        contentEmail = ""
    }

    /**
     * Repeats the init defaults, including index 1 for modifyTone, so a reset matches a newly
     * built view model.
     */
    fun resetToDefaultTone () {
        tone = AppRemoteConfig.toneList.firstOrNull().orEmpty()
        modifyLevel =
            AppRemoteConfig.expandShortenLevelModifications.firstOrNull { it.title != null }?.title.orEmpty()
        modifyTone = AppRemoteConfig.expandShortenToneModifications.getOrNull(1).orEmpty()
        writingLength = AppRemoteConfig.writingModificationConfig?.length?.firstOrNull().orEmpty()
        writingTechnique = AppRemoteConfig.writingModificationConfig?.technique?.firstOrNull().orEmpty()
    }
}
