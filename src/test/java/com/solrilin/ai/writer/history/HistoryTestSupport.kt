package com.solrilin.ai.writer.history

import android.os.Looper
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import unnamed.HistoryUseCase

/** Saves an entry the way a feature screen does after a result: its request's params. */
fun HistoryUseCase.saveEntry(endpoint: Endpoint, input: String): Long = runBlocking(Dispatchers.IO) {
    val params = CompletionParamBuilder()
        .addEndPointConfig(EndpointConfigHelper.getEndpointConfig(endpoint))
        .addContentInput(input)
    insertHistory(params.toHistory("result of $input")).single()
}

/** Runs the main looper until the condition holds, for up to ten seconds. */
fun idleUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
    }
}
