package com.solrilin.ai.writer.ui.homefeature

import kotlin.jvm.functions.Function0
import unnamed.DirectStoreCallback

/**
 * Adapts a no-argument function to the DirectStoreCallback interface.
 */
class UnitCallback(private val function: Function0<Unit>) : DirectStoreCallback {

        override fun onCallback() {
            function()
        }
    }
