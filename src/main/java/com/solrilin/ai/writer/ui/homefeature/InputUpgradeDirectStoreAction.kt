/*
 * Opens the direct store under the limit condition, tagged as an input upgrade; MainInputListener
 * passes it as the upgrade button's direct store callback.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom

internal class InputUpgradeDirectStoreAction(
    private val fragment: FeatureHomeFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.openDirectStoreLimitCondition(
            from = DirectStoreFrom.INPUT_UPGRADE,
        )
    }
}
