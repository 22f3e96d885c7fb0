/*
 * Wraps a lambda as a DirectStoreCallback; validToRequest uses it to retry generation.
 */
package com.solrilin.ai.writer.ui.writing

import unnamed.DirectStoreCallback

class WritingFragmentDirectStoreCallback(private val callback: () -> Unit) : DirectStoreCallback {
    override fun onCallback() {
        callback.invoke()
    }
}
