/*
 * Each time it is invoked, opens the direct store under the limit condition, tagged as an input
 * upgrade.
 */
package com.solrilin.ai.writer.ui.homefeature

import com.solrilin.ai.writer.ui.direct_store.DirectStoreFrom

internal class EmailInputUpgradeAction(
    private val fragment: FeatureHomeFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.openDirectStoreLimitCondition(
            from = DirectStoreFrom.INPUT_UPGRADE,
        )
    }

}
