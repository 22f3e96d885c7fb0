/*
 * Exposes a Lifecycle's events as a Flow, in which each collector adds its own observer and
 * removes it when collection ends.
 */
package com.solrilin.ai.writer.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

fun Lifecycle.events() = callbackFlow {
    val observer = LifecycleEventObserver { _, event -> trySend(event) }

    addObserver(observer)
    awaitClose { removeObserver(observer) }
}
