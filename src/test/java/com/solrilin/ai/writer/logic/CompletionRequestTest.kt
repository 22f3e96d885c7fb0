/*
 * Runs the completion path through real parts against AiServerStub, to check the stream of results
 * it produces. A Retrofit service from NetworkConfig feeds an AiWriterRepository backed by the
 * Room history DAO, and a CompletionUseCase sits on top. setUp must apply the remote-config
 * defaults first, because the server's port and the signing secret are both read from
 * AppRemoteConfig. Each test submits a CompletionParamBuilder through request and reads the first
 * two emissions of useCase.results: Loading, then a Success or a Fail. tearDown stops the server
 * after each test.
 */
package com.solrilin.ai.writer.logic

import aiserver.AiServerStub
import android.app.Application
import android.os.Looper
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.CompletionResponse
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.EndpointConfig
import com.solrilin.ai.writer.models.EndpointConfigHelper
import com.solrilin.ai.writer.models.ResponseResource
import com.solrilin.ai.writer.services.AiWriterRemoteService
import com.solrilin.ai.writer.services.AiWriterRepository
import com.solrilin.ai.writer.services.headerInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException
import unnamed.AppRemoteConfig
import unnamed.NetworkConfig
import unnamed.ResponseExtractor
import unnamed.ServerConfig

/**
 * The completion request as the app's Koin module joins it, against the server stand-in at the
 * address and with the secret that the remote-config defaults give.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CompletionRequestTest {
    private lateinit var server: AiServerStub
    private lateinit var useCase: CompletionUseCase

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Without the defaults jwtParam would be null, and the !! on the next line would throw.
        applyRemoteConfigDefaults(app)
        val jwt = AppRemoteConfig.jwtParam!!
        // The stub listens on the port taken from the base URL, so the requests Retrofit sends
        // reach it.
        server = AiServerStub(jwt.secret!!, java.net.URI(ServerConfig.baseUrl()).port).start()
        val service = NetworkConfig(app, ServerConfig.baseUrl(), 50, true, interceptors = arrayListOf(headerInterceptor))
            .build().create(AiWriterRemoteService::class.java)
        // The real database is used, so the repository is built as it is in the app.
        useCase = CompletionUseCase(AiWriterRepository(service, AiWriterDatabase.getDatabase(app).historyDao()))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Subscribes at once, as the screens' view-models do, then keeps the main looper running:
     * Retrofit hands its answers over through it, as it does in the app.
     */
    private fun request(builder: CompletionParamBuilder): List<ResponseResource<CompletionResponse>> {
        // With the Unconfined dispatcher the collector starts at once and runs to its first
        // suspension, so it is already subscribed when submitParams emits Loading. withTimeout
        // bounds the whole wait.
        val results = CoroutineScope(Dispatchers.Unconfined).async {
            withTimeout(20_000) { useCase.results.take(2).toList() }
        }
        runBlocking { useCase.submitParams(builder) }
        // The loop ends only when two emissions have arrived or the timeout has failed the
        // deferred.
        while (!results.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // The deferred has already completed here, so await returns at once or rethrows its
        // failure.
        return runBlocking { results.await() }
    }

    private fun builder(endpoint: Endpoint) =
        CompletionParamBuilder().addEndPointConfig(EndpointConfigHelper.getEndpointConfig(endpoint))

    /**
     * Both !! fail the test unless the result is a Success whose response holds extractable text.
     */
    private fun text(result: ResponseResource<CompletionResponse>) =
        ResponseExtractor.extractText(result.getValueOrNull()!!)!!

    @Test
    fun requestGivesLoadingThenSuccessBuiltFromItsInput() {
        val first = request(builder(Endpoint.REPHRASE).addContentInput("I need help to start a big project"))
        assertEquals(ResponseResource.Loading, first[0])
        assertTrue(first[1] is ResponseResource.Success)
        val rephrased = text(first[1])
        assertTrue(rephrased, rephrased.contains("project"))

        val input = "Farmers are adopting new technologies to cope with climate change in many regions"
        // The input has 13 words. The result has 10, and with its final period removed it is a
        // prefix of the input, so it is the input's first ten words.
        val shortened = text(request(builder(Endpoint.SHORTEN).addLevelModification("High").addContentInput(input))[1])
        assertEquals(10, shortened.split(" ").size)
        assertTrue(input.startsWith(shortened.removeSuffix(".")))

        val email = text(request(builder(Endpoint.EMAIL).addReceiverInput("Anna").addEmailContentInput("the meeting moves to Friday"))[1])
        assertTrue(email, email.contains("Anna") && email.contains("meeting moves to Friday"))
    }

    @Test
    fun errorMessageOrEmptyTextEndsInFail() {
        // An empty content input comes back as a Fail carrying the message "No input text".
        val noInput = request(builder(Endpoint.EXPAND).addContentInput(""))[1]
        assertEquals("No input text", noInput.getThrowableOrNull()?.message)

        // A hand-built config whose prompt asks for about 0 words, so the reply text is empty and
        // the request ends in Fail with "empty result".
        val zeroWords = EndpointConfig("shorten", "shorten", "gpt-4o-mini", 2, 2000, 100, "Shorten the user's text to about 0 words.")
        val empty = request(CompletionParamBuilder().addEndPointConfig(zeroWords).addContentInput("Cut all of this"))[1]
        assertEquals("empty result", empty.getThrowableOrNull()?.message)
    }

    @Test
    fun refusedTokenEndsInFailWithTheHttpError() {
        // Prefixing the secret in the stored JWT JSON makes the signature differ from what the
        // server expects. The change takes effect without rebuilding the service, and the 401
        // arrives as an HttpException inside the Fail.
        AppRemoteConfig.jwtParamPair.second = AppRemoteConfig.jwtParamPair.second.toString().replace("\"secret\": \"", "\"secret\": \"wrong-")
        val result = request(builder(Endpoint.WRITING).addContentInput("the sea"))[1]
        assertEquals(401, (result.getThrowableOrNull() as HttpException).code())
    }
}
