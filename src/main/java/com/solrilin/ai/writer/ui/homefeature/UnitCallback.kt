/*
 * Adapts a no-argument function to DirectStoreCallback, invoking it on each callback.
 */
package com.solrilin.ai.writer.ui.homefeature

import unnamed.DirectStoreCallback

class UnitCallback(private val function: Function0<Unit>) : DirectStoreCallback {

        override fun onCallback() {
            function()
        }
    }
