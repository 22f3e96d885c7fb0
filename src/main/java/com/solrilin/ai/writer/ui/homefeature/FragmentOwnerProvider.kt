/*
 * Returns the fragment it was built with on every invocation.
 */
package com.solrilin.ai.writer.ui.homefeature

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
