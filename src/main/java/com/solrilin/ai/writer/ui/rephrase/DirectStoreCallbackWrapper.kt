package com.solrilin.ai.writer.ui.rephrase

import unnamed.DirectStoreCallback

/**
 * Adapts a plain lambda to DirectStoreCallback; the lambda runs on every onCallback.
 */
class DirectStoreCallbackWrapper(private val callback: () -> Unit) : DirectStoreCallback {
    override fun onCallback() {
        callback.invoke()
    }
}
