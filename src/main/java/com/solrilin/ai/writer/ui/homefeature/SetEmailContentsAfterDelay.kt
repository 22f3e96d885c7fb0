/*
 * After a 300 millisecond pause, refills both email input views from the model, using empty text
 * for null values.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.databinding.FragmentFeatureHomeBinding
import kotlinx.coroutines.delay

internal suspend fun setEmailContentsAfterDelay(binding: FragmentFeatureHomeBinding, model: FeatureHomeViewModel) {
    delay(300)
    binding.contentEmailInput.setContent(model.contentEmail.orEmpty())
    binding.receiverEmailInput.setContent(model.receiverEmail.orEmpty())
}
