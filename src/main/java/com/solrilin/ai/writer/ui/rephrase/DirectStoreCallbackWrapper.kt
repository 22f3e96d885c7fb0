package com.solrilin.ai.writer.ui.rephrase

import unnamed.DirectStoreCallback

/**
 * Adapts a plain lambda to DirectStoreCallback; the lambda runs on every onCompleted.
 */
class DirectStoreCallbackWrapper(private val callback: () -> Unit) : DirectStoreCallback {
    override fun onCompleted() {
        callback.invoke()
    }
}
