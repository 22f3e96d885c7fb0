/*
 * No-argument callback that starts text recognition on the given FeatureHomeFragment.
 */
package com.solrilin.ai.writer.ui.homefeature

class StartTextRecognitionAction(private val fragment: FeatureHomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.startTextRecognition()
    }

}
