/*
 * Checks history storage through HistoryUseCase on the real Room database. Four entries are saved
 * across three features and then read back: a load by id, pages per feature key, all entries, and
 * what is left after a delete by ids. The remote service throws if it is ever called, so only the
 * DAO path can run. The entries are saved the same way the app saves them after a result, and each
 * insert gives back its row id for the later loads and deletes.
 */
package com.solrilin.ai.writer.logic

import android.app.Application
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.ResponseResource
import com.solrilin.ai.writer.services.AiWriterRemoteService
import com.solrilin.ai.writer.services.AiWriterRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.HistoryUseCase

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryStoreTest {
    @Test
    fun insertsPagesPerFeatureAndDeletesByIds() = runBlocking(Dispatchers.IO) {
        val app = RuntimeEnvironment.getApplication()
        applyRemoteConfigDefaults(app)
        // Any history call that reached the network would throw here and fail the test.
        val noServer = object : AiWriterRemoteService {
            override suspend fun completionsWithPathV2(endPoint: String, param: com.solrilin.ai.writer.models.CompletionMessageParam) =
                throw UnsupportedOperationException()
        }
        val histories = HistoryUseCase(AiWriterRepository(noServer, AiWriterDatabase.getDatabase(app).historyDao()))

        suspend fun save(endpoint: Endpoint, input: String): Long {
            val builder = CompletionParamBuilder().addEndPointConfig(EndpointConfigHelper.getEndpointConfig(endpoint)).addContentInput(input)
            // The insert flow emits one value, the new row id, which single takes.
            return histories.insertHistory(builder.toHistory("result of $input")).single()
        }
        val writing = save(Endpoint.WRITING, "w1")
        val expand = save(Endpoint.EXPAND, "e1")
        val shorten = save(Endpoint.SHORTEN, "s1")
        save(Endpoint.WRITING, "w2")

        val loaded = histories.loadHistory(expand)!!
        assertEquals("e1", loaded.paragraphInput)
        assertEquals("result of e1", loaded.resultOutput)
        assertEquals(Endpoint.EXPAND, loaded.endpoint)
        // An id that was never inserted loads as null.
        assertNull(histories.loadHistory(999))

        // Entries come newest first. A first argument of 1 with size 10 still returns w1, so the
        // first argument skips that many rows rather than counting pages.
        assertEquals(listOf("w2", "w1"), histories.getHistories(0, 10, Endpoint.WRITING.key).map { it.paragraphInput })
        assertEquals(listOf("w1"), histories.getHistories(1, 10, Endpoint.WRITING.key).map { it.paragraphInput })
        // SHORTEN and EXPAND return the same two entries, so both keys share one history list.
        assertEquals(listOf("s1", "e1"), histories.getHistories(0, 10, Endpoint.SHORTEN.key).map { it.paragraphInput })
        assertEquals(listOf("s1", "e1"), histories.getHistories(0, 10, Endpoint.EXPAND.key).map { it.paragraphInput })
        // A null key returns the entries of every feature.
        assertEquals(4, histories.getHistories(0, 10, null).size)

        // The last emission of the delete is Success(true); w2 and e1 remain, newest first.
        assertEquals(ResponseResource.Success(true), histories.deleteByIds(listOf(writing, shorten)).last())
        assertEquals(listOf("w2", "e1"), histories.getHistories(0, 10, null).map { it.paragraphInput })
    }
}
