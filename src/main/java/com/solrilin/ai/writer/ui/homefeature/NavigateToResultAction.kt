/*
 * Marks free usage used, then navigates to the result for the given history id.
 */
package com.solrilin.ai.writer.ui.homefeature


class NavigateToResultAction(private val fragment: FeatureHomeFragment, private val historyId: Long) : Function0<Unit> {

    override fun invoke() {
        fragment.usedFreeUsage()
        fragment.onNavigateToResult(historyId)
    }
}
