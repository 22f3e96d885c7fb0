// Stand-in for Google Cloud Speech-to-Text, which can't be had here: a gRPC server on this machine
// (127.0.0.1 only) with the served google-cloud-speech v1 stub classes, implementing
// StreamingRecognize. It hands the LINEAR16 audio it receives to Debian's pocketsphinx with its US
// English model (packages pocketsphinx and pocketsphinx-en-us, installed by .ci/run) and answers
// with what pocketsphinx heard: interim results while audio comes in (when the stream asks for
// them), a final one when the client half-closes. Beside it, an HTTP token endpoint stands in for
// Google's OAuth server: it takes the service account's signed JWT (the jwt-bearer grant that
// google-auth sends to the token_uri of res/raw/credential.json), checks its RS256 signature with
// that file's key, its issuer, audience and expiry, and hands out a bearer token; the gRPC server
// answers UNAUTHENTICATED to any call without one of its tokens.
// How it starts: the tests start it in-process at the addresses the app itself reads (the
// remote-config key speechApiAddress, the credential's token_uri); by hand,
// `java -cp "target/classes:$(cat cp.txt)" speech.SpeechServerStubKt src/main/res/raw/credential.json 50051`.
package speech

import com.google.cloud.speech.v1.SpeechGrpc
import com.google.cloud.speech.v1.SpeechRecognitionAlternative
import com.google.cloud.speech.v1.StreamingRecognitionResult
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import io.grpc.Contexts
import io.grpc.Metadata
import io.grpc.Server
import io.grpc.ServerCall
import io.grpc.ServerCallHandler
import io.grpc.ServerInterceptor
import io.grpc.ServerInterceptors
import io.grpc.Status
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder
import io.grpc.stub.StreamObserver
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class SpeechServerStub(
    credentialJson: String,
    grpcPort: Int,
    private val modelDir: String = System.getProperty("speech.pocketsphinxModel", "/usr/share/pocketsphinx/model/en-us"),
    private val decoder: String = System.getProperty("speech.pocketsphinx", "pocketsphinx_continuous"),
) {
    private val credential = JsonParser.parseString(credentialJson).asJsonObject
    private val clientEmail = credential.get("client_email").asString
    private val tokenUri = credential.get("token_uri").asString
    private val publicKey = publicKeyOf(credential.get("private_key").asString)

    /** Issued bearer tokens and when each expires (epoch ms). */
    private val tokens = ConcurrentHashMap<String, Long>()
    private val random = SecureRandom()
    private val workers: ExecutorService =
        Executors.newCachedThreadPool { r -> Thread(r, "speech-stub").apply { isDaemon = true } }

    private val tokenServer: HttpServer = URI(tokenUri).let { uri ->
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), uri.port), 0)
    }
    private val grpcServer: Server = NettyServerBuilder
        .forAddress(InetSocketAddress(InetAddress.getLoopbackAddress(), grpcPort))
        .addService(ServerInterceptors.intercept(SpeechService(), BearerCheck()))
        .build()

    val grpcPort: Int get() = grpcServer.port
    val tokenPort: Int get() = tokenServer.address.port

    /** How many bearer tokens the token endpoint has handed out. */
    val tokensIssued: Int get() = tokens.size

    fun start(): SpeechServerStub {
        tokenServer.executor = workers
        tokenServer.createContext(URI(tokenUri).path) { ex -> ex.use { handleToken(it) } }
        tokenServer.start()
        grpcServer.start()
        return this
    }

    fun stop() {
        grpcServer.shutdownNow()
        grpcServer.awaitTermination(5, TimeUnit.SECONDS)
        tokenServer.stop(0)
        workers.shutdownNow()
    }

    // --- OAuth token endpoint ---

    private fun handleToken(ex: HttpExchange) {
        if (ex.requestMethod != "POST") return reply(ex, 405, error("invalid_request", "POST only"))
        val form = String(ex.requestBody.readBytes()).split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        if (form["grant_type"] != "urn:ietf:params:oauth:grant-type:jwt-bearer") {
            return reply(ex, 400, error("unsupported_grant_type", "jwt-bearer only"))
        }
        val assertion = form["assertion"] ?: return reply(ex, 400, error("invalid_request", "no assertion"))
        val problem = checkAssertion(assertion)
        if (problem != null) {
            System.err.println("speech stand-in: token refused: $problem")
            return reply(ex, 400, error("invalid_grant", problem))
        }
        val token = "ya29.stand-in." + BigInteger(130, random).toString(32)
        tokens[token] = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000
        val body = JsonObject().apply {
            addProperty("access_token", token)
            addProperty("expires_in", TOKEN_LIFETIME_SECONDS)
            addProperty("token_type", "Bearer")
        }
        reply(ex, 200, body.toString())
    }

    /** Null when the JWT is signed by the credential's key, from its account, for this endpoint, unexpired. */
    private fun checkAssertion(jwt: String): String? {
        val parts = jwt.split('.')
        if (parts.size != 3) return "malformed assertion"
        val decoder = Base64.getUrlDecoder()
        val header = JsonParser.parseString(String(decoder.decode(parts[0]))).asJsonObject
        if (header.get("alg")?.asString != "RS256") return "alg must be RS256"
        val verifier = Signature.getInstance("SHA256withRSA")
        verifier.initVerify(publicKey)
        verifier.update("${parts[0]}.${parts[1]}".toByteArray())
        if (!verifier.verify(decoder.decode(parts[2]))) return "bad signature"
        val claims = JsonParser.parseString(String(decoder.decode(parts[1]))).asJsonObject
        if (claims.get("iss")?.asString != clientEmail) return "unknown issuer"
        // google-auth addresses its assertion to Google's token server whatever token_uri says.
        if (claims.get("aud")?.asString !in setOf(tokenUri, GOOGLE_TOKEN_URI)) return "wrong audience"
        val exp = claims.get("exp")?.asLong ?: return "no exp"
        if (exp * 1000 < System.currentTimeMillis()) return "assertion expired"
        return null
    }

    private fun error(code: String, description: String) = JsonObject().apply {
        addProperty("error", code)
        addProperty("error_description", description)
    }.toString()

    private fun reply(ex: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    // --- gRPC ---

    private inner class BearerCheck : ServerInterceptor {
        override fun <ReqT, RespT> interceptCall(
            call: ServerCall<ReqT, RespT>,
            headers: Metadata,
            next: ServerCallHandler<ReqT, RespT>,
        ): ServerCall.Listener<ReqT> {
            val auth = headers.get(AUTHORIZATION)
            val token = auth?.removePrefix("Bearer ")?.trim()
            val expiry = token?.let { tokens[it] }
            if (auth == null || !auth.startsWith("Bearer ") || expiry == null || expiry < System.currentTimeMillis()) {
                call.close(Status.UNAUTHENTICATED.withDescription("Request had invalid authentication credentials."), Metadata())
                return object : ServerCall.Listener<ReqT>() {}
            }
            return Contexts.interceptCall(io.grpc.Context.current(), call, headers, next)
        }
    }

    private inner class SpeechService : SpeechGrpc.SpeechImplBase() {
        override fun streamingRecognize(
            responseObserver: StreamObserver<StreamingRecognizeResponse>,
        ): StreamObserver<StreamingRecognizeRequest> = RecognizeStream(responseObserver)
    }

    /**
     * One StreamingRecognize call: the first request carries the config, the rest audio. Decoding
     * runs on one worker per stream, in order, so an interim answer never overtakes the final one.
     */
    private inner class RecognizeStream(
        private val out: StreamObserver<StreamingRecognizeResponse>,
    ) : StreamObserver<StreamingRecognizeRequest> {
        private val audio = ByteArrayOutputStream()
        private val worker = Executors.newSingleThreadExecutor { r -> Thread(r, "speech-decode").apply { isDaemon = true } }
        private var sampleRate = 0
        private var interim = false
        private var configured = false
        private var sinceLastInterim = 0
        private var lastInterim = ""

        @Volatile
        private var closed = false

        override fun onNext(request: StreamingRecognizeRequest) {
            if (request.hasStreamingConfig()) {
                if (configured) return fail(Status.INVALID_ARGUMENT.withDescription("streaming_config sent twice"))
                val config = request.streamingConfig.config
                if (config.encoding != com.google.cloud.speech.v1.RecognitionConfig.AudioEncoding.LINEAR16) {
                    return fail(Status.INVALID_ARGUMENT.withDescription("The stand-in decodes LINEAR16 only"))
                }
                sampleRate = if (config.sampleRateHertz > 0) config.sampleRateHertz else 16000
                interim = request.streamingConfig.interimResults
                configured = true
                return
            }
            if (!configured) return fail(Status.INVALID_ARGUMENT.withDescription("The first request must carry streaming_config"))
            val chunk = request.audioContent.toByteArray()
            val snapshot: ByteArray
            synchronized(audio) {
                audio.write(chunk)
                sinceLastInterim += chunk.size
                if (!interim || sinceLastInterim < sampleRate * 2 * INTERIM_EVERY_SECONDS) return
                sinceLastInterim = 0
                snapshot = audio.toByteArray()
            }
            worker.execute {
                if (closed) return@execute
                val text = try {
                    decode(snapshot, sampleRate)
                } catch (e: Exception) {
                    return@execute
                }
                if (text.isNotEmpty() && text != lastInterim && !closed) {
                    lastInterim = text
                    send(text, isFinal = false)
                }
            }
        }

        override fun onError(t: Throwable) {
            closed = true
            worker.shutdownNow()
        }

        override fun onCompleted() {
            val all = synchronized(audio) { audio.toByteArray() }
            worker.execute {
                try {
                    if (configured && all.isNotEmpty()) {
                        val text = decode(all, sampleRate)
                        if (text.isNotEmpty()) send(text, isFinal = true)
                    }
                    closed = true
                    synchronized(out) { out.onCompleted() }
                } catch (e: Exception) {
                    fail(Status.INTERNAL.withDescription("pocketsphinx failed: $e"))
                } finally {
                    worker.shutdown()
                }
            }
        }

        private fun send(text: String, isFinal: Boolean) {
            val result = StreamingRecognitionResult.newBuilder()
                .addAlternatives(
                    SpeechRecognitionAlternative.newBuilder()
                        .setTranscript(text)
                        .setConfidence(if (isFinal) 0.9f else 0f)
                )
                .setIsFinal(isFinal)
                .setStability(if (isFinal) 0f else 0.5f)
                .setLanguageCode("en-us")
                .build()
            synchronized(out) {
                out.onNext(StreamingRecognizeResponse.newBuilder().addResults(result).build())
            }
        }

        private fun fail(status: Status) {
            if (closed) return
            closed = true
            synchronized(out) { out.onError(status.asRuntimeException()) }
            worker.shutdownNow()
        }
    }

    /** What pocketsphinx hears in [pcm] (16-bit little-endian mono at [rate] Hz), words separated by spaces. */
    private fun decode(pcm: ByteArray, rate: Int): String {
        val wav = File.createTempFile("speech", ".wav")
        try {
            wav.writeBytes(wavHeader(pcm.size, rate) + pcm)
            val nfft = when {
                rate <= 16000 -> 512
                rate <= 22050 -> 1024
                else -> 2048
            }
            val process = ProcessBuilder(
                decoder, "-infile", wav.absolutePath,
                "-hmm", "$modelDir/en-us",
                "-lm", "$modelDir/en-us.lm.bin",
                "-dict", "$modelDir/cmudict-en-us.dict",
                "-samprate", rate.toString(), "-nfft", nfft.toString(),
                "-logfn", "/dev/null",
            ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
            val output = process.inputStream.bufferedReader().readText()
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly()
                throw IllegalStateException("pocketsphinx timed out")
            }
            return output.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
        } finally {
            wav.delete()
        }
    }

    companion object {
        private const val TOKEN_LIFETIME_SECONDS = 3600L
        private const val GOOGLE_TOKEN_URI = "https://oauth2.googleapis.com/token"
        private const val INTERIM_EVERY_SECONDS = 1
        private val AUTHORIZATION: Metadata.Key<String> = Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER)

        private fun publicKeyOf(pem: String): java.security.PublicKey {
            val der = Base64.getMimeDecoder().decode(
                pem.replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "")
            )
            val factory = KeyFactory.getInstance("RSA")
            val private = factory.generatePrivate(PKCS8EncodedKeySpec(der)) as RSAPrivateCrtKey
            return factory.generatePublic(RSAPublicKeySpec(private.modulus, private.publicExponent))
        }

        private fun wavHeader(dataSize: Int, rate: Int): ByteArray =
            ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
                put("RIFF".toByteArray()); putInt(36 + dataSize); put("WAVE".toByteArray())
                put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
                putInt(rate); putInt(rate * 2); putShort(2); putShort(16)
                put("data".toByteArray()); putInt(dataSize)
            }.array()
    }
}

/** By hand: `SpeechServerStubKt <credential.json> <grpcPort>`; runs until stopped. */
fun main(args: Array<String>) {
    val credential = File(args.getOrElse(0) { "src/main/res/raw/credential.json" }).readText()
    val port = args.getOrElse(1) { "50051" }.toInt()
    val server = SpeechServerStub(credential, port).start()
    println("Speech stand-in: gRPC 127.0.0.1:${server.grpcPort}, token endpoint 127.0.0.1:${server.tokenPort}")
    Thread.currentThread().join()
}
