/*
 * Streams LINEAR16 audio to the Cloud Speech gRPC service and passes transcripts to registered
 * listeners. Construction starts fetchAccessToken on an IO coroutine. That coroutine takes a
 * cached or freshly refreshed token, builds an OkHttp channel to the remote-config address with a
 * credentials interceptor, installs it as mApi and schedules its own rerun on the main handler
 * before the token expires. Callers wait for isReady, then call startRecognizing to open a stream,
 * recognize for each audio chunk, and finishRecognizing to close it. destroy cancels the refresh
 * and shuts the channel down.
 */
package com.solrilin.ai.writer.ui.voice.stt

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.auth.oauth2.AccessToken
import com.google.auth.oauth2.GoogleCredentials
import com.google.cloud.speech.v1.RecognitionConfig
import com.google.cloud.speech.v1.SpeechGrpc
import com.google.cloud.speech.v1.StreamingRecognitionConfig
import com.google.cloud.speech.v1.StreamingRecognizeRequest
import com.google.cloud.speech.v1.StreamingRecognizeResponse
import com.google.protobuf.ByteString
import com.solrilin.ai.writer.R
import io.grpc.ManagedChannel
import io.grpc.internal.DnsNameResolverProvider
import io.grpc.okhttp.OkHttpChannelBuilder
import io.grpc.okhttp.OkHttpChannelProvider
import io.grpc.stub.StreamObserver
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppLog
import unnamed.AppRemoteConfig
import unnamed.EventLog

/**
 * mApi is replaced on every token fetch, while mRequestObserver exists only between
 * startRecognizing and either finishRecognizing or a failed send.
 */
class SpeechAPI(private val mContext: Context) {
    private var mApi: SpeechGrpc.SpeechStub? = null
    private var mRequestObserver: StreamObserver<StreamingRecognizeRequest?>? = null
    /**
     * The same scope is used both for the service-account refresh and for the channel credentials.
     */
    val SCOPE: List<String> =
        Collections.singletonList("https://www.googleapis.com/auth/cloud-platform")
    val TAG: String = "SpeechAPI"
    private val PREFS = "SpeechService"
    private val PREF_ACCESS_TOKEN_VALUE = "access_token_value"
    private val PREF_ACCESS_TOKEN_EXPIRATION_TIME = "access_token_expiration_time"
    /**
     * This value is both the minimum remaining life a cached token needs and the minimum delay
     * before the next scheduled refresh.
     */
    private val ACCESS_TOKEN_EXPIRATION_TOLERANCE: Long = 30 * 60 * 1000 // thirty minutes
    /**
     * A refresh is scheduled this long before expiry, unless that would come sooner than the
     * tolerance.
     */
    private val ACCESS_TOKEN_FETCH_MARGIN = 60 * 1000 // one minute
    /**
     * Where the Speech service is: the remote-config key speechApiAddress (scheme://host:port,
     * where http means a plaintext channel), read when the channel is built.
     */
    private val address: SpeechApiAddress
        get() = SpeechApiAddress.parse(AppRemoteConfig.speechApiAddress())
    private val mListeners: ArrayList<Listener> =
        ArrayList<Listener>()
    /**
     * A single instance is kept so that destroy can remove the pending postDelayed callback.
     */
    private val mFetchAccessTokenRunnable: Runnable = Runnable { fetchAccessToken() }

    private var mHandler: Handler? = null

    init {
        EventLog.instance.log("LOG_SPEECH_API", "initSpeechAPI")
        // Because the handler uses the main looper, scheduled refreshes call fetchAccessToken on
        // the main thread, and it then relaunches onto IO.
        mHandler = Handler(Looper.getMainLooper())
        // The channel is built asynchronously, so isReady stays false until this fetch finishes.
        fetchAccessToken()
    }

    /** Whether the channel is built, so that startRecognizing opens a stream. */
    val isReady: Boolean
        get() = mApi != null

    @OptIn(DelicateCoroutinesApi::class)
    private fun fetchAccessToken() {
        EventLog.instance.log("LOG_SPEECH_API", "fetchAccessToken")
        GlobalScope.launch(Dispatchers.IO) {
            val prefs = mContext.getSharedPreferences(
                PREFS, Context.MODE_PRIVATE
            )
            val tokenValue =
                prefs.getString(PREF_ACCESS_TOKEN_VALUE, null)
            // -1 means no stored expiry, and the expirationTime > 0 check rejects it.
            val expirationTime =
                prefs.getLong(PREF_ACCESS_TOKEN_EXPIRATION_TIME, -1)

            // A cached token is used while it has more than 30 minutes left.
            var token: AccessToken? = null
            // For example, a cached token expiring in 45 minutes is reused, while one expiring in
            // 20 minutes is fetched again.
            if (tokenValue != null && expirationTime > 0
                && expirationTime > System.currentTimeMillis() + ACCESS_TOKEN_EXPIRATION_TOLERANCE
            ) {
                token = AccessToken(
                    tokenValue,
                    Date(expirationTime)
                )
                EventLog.instance.log("LOG_SPEECH_API", "accessToken: cached")
            }
            if (token == null) {
                // Fetch a new token with the preinstalled service account.
                try {
                    // Reads the raw credential resource, scopes it and refreshes it synchronously;
                    // this blocking network call is kept off the main thread by Dispatchers.IO.
                    token = mContext.resources.openRawResource(R.raw.credential).use { `in` ->
                        GoogleCredentials.fromStream(`in`)
                            .createScoped(SCOPE)
                            .refreshAccessToken()
                    }
                    // A null expiry is stored as -1, so the next fetch does not treat that token
                    // as cached.
                    prefs.edit()
                        .putString(PREF_ACCESS_TOKEN_VALUE, token.tokenValue)
                        .putLong(PREF_ACCESS_TOKEN_EXPIRATION_TIME, token.expirationTime?.time ?: -1)
                        .apply()
                } catch (e: IOException) {
                    EventLog.instance.log("LOG_SPEECH_API", "Failed to obtain access token. " + e.message)
                    AppLog.info("$TAG Failed to obtain access token.")
                    token = null
                }
            }

            EventLog.instance.log("LOG_SPEECH_API", "accessToken: " + (if (token != null) "obtained" else null))

            // Now we're ready to use the Speech API.
            val address = address
            // The address getter reparses remote config on every access, so the local copy above
            // keeps host, port and plaintext consistent with each other.
            val channel =
                OkHttpChannelProvider().builderForAddress(
                    address.host,
                    address.port
                )
                    .nameResolverFactory(
                        DnsNameResolverProvider()
                    ) as OkHttpChannelBuilder
            // Without plaintext, the channel keeps OkHttp's default transport security.
            if (address.plaintext) channel.usePlaintext()
            // Without a token the credentials can't refresh, so each call fails until the next
            // fetch.
            val credentials =
                GoogleCredentials.newBuilder().apply { token?.let { setAccessToken(it) } }.build()
                    .createScoped(SCOPE)
            // Every call on this channel passes through GoogleCredentialsInterceptor with these
            // credentials.
            val newChannel = channel
                .intercept(GoogleCredentialsInterceptor(credentials))
                .build()
            // A null handler means destroy ran while this fetch was in flight, so the new channel
            // is closed instead of being installed.
            if (mHandler == null) {
                newChannel.shutdown()
                return@launch
            }
            (mApi?.channel as ManagedChannel?)?.shutdown()
            // Shutting down the old channel lets calls already started on it finish, while new
            // calls go through the new stub.
            mApi = SpeechGrpc.newStub(newChannel)

            // Schedule access token refresh before it expires
            if (mHandler != null) {
                // The delay is expiry minus now minus one minute, with thirty minutes as the
                // floor. A token with 60 minutes left refreshes in 59 minutes; one with 10 minutes
                // left, or no token at all, waits 30 minutes.
                mHandler?.postDelayed(
                    mFetchAccessTokenRunnable,
                    Math.max(
                        (token?.expirationTime?.time ?: 0) - System.currentTimeMillis()
                                - ACCESS_TOKEN_FETCH_MARGIN,
                        ACCESS_TOKEN_EXPIRATION_TOLERANCE
                    )
                )
            }
        }
    }

    fun addListener(listener: Listener) {
        mListeners.add(listener)
    }

    /**
     * Removing the callback and nulling the handler stop further refreshes and tell any in-flight
     * fetch to discard its channel.
     */
    fun destroy() {
        EventLog.instance.log("LOG_SPEECH_API", "destroySpeechAPI")
        if (mHandler != null) {
            mHandler?.removeCallbacks(mFetchAccessTokenRunnable)
            mHandler = null
        }
        if (mApi != null) {
            val channel = mApi?.channel as ManagedChannel?

            if (channel != null && !channel.isShutdown) {
                // Blocks the calling thread for up to five seconds while the channel drains.
                try {
                    (channel).shutdown()
                        .awaitTermination(5, TimeUnit.SECONDS)
                } catch (e: InterruptedException) {
                    AppLog.error(TAG + ": Error shutting down the gRPC channel. " + e)
                }
            }
            mApi = null
        }
    }

    /**
     * Closing the request side lets the service return its final results, and clearing the
     * observer makes recognize ignore later chunks.
     */
    fun finishRecognizing() {
        try {
            mRequestObserver?.onCompleted()
            mRequestObserver = null
        } catch (e: Exception) {
            // Ignore
        }
    }

    /**
     * Only the first size bytes of data are copied, so a reused buffer can be passed with the
     * count actually filled. If a send fails, the stream is dropped and chunks are ignored until
     * startRecognizing runs again.
     */
    fun recognize(data: ByteArray?, size: Int) {
        if (mRequestObserver == null) {
            return
        }
        try {
            // Call the streaming recognition API
            mRequestObserver?.onNext(
                StreamingRecognizeRequest.newBuilder()
                    .setAudioContent(ByteString.copyFrom(data, 0, size))
                    .build()
            )
        } catch (e: Exception) {
            mRequestObserver = null
        }
    }

    fun removeListener(listener: Listener) {
        mListeners.remove(listener)
    }

    /**
     * The first request on a stream carries only the config, and audio follows through recognize.
     * Interim results are on, so listeners receive partial transcripts with isFinal false. Single
     * utterance is off, so the stream continues past pauses in speech.
     */
    fun startRecognizing(sampleRate: Int, languageCode: String = "en-US") {
        // Before the first fetch has built the channel, or after destroy, the request is only
        // logged.
        if (mApi == null) {
            AppLog.warn("$TAG: API not ready. Ignoring the request.")
            return
        }
        // Configure the API
        mRequestObserver = mApi?.streamingRecognize(mResponseObserver)
        // Request to stream-in recognizing
        mRequestObserver?.onNext(
            StreamingRecognizeRequest.newBuilder()
                .setStreamingConfig(
                    StreamingRecognitionConfig.newBuilder()
                        .setConfig(
                            RecognitionConfig.newBuilder()
                                .setLanguageCode(languageCode)
                                .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                                .setSampleRateHertz(sampleRate)
                                .build()
                        )
                        .setInterimResults(true)
                        .setSingleUtterance(false)
                        .build()
                )
                .build()
        )
    }

    private val mResponseObserver: StreamObserver<StreamingRecognizeResponse> =
        object : StreamObserver<StreamingRecognizeResponse> {
            override fun onNext(response: StreamingRecognizeResponse) {
                var text: String? = null
                var isFinal = false
                // Only the first result and its first alternative are used; a response without
                // them produces no callback.
                if (response.resultsCount > 0) {
                    val result = response.getResults(0)
                    isFinal = result.isFinal
                    AppLog.info(TAG + ": " + result)
                    if (result.alternativesCount > 0) {
                        val alternative =
                            result.getAlternatives(0)
                        text = alternative.transcript
                    }
                }
                if (text != null) {
                    // Listeners are invoked directly from this gRPC callback, without posting to
                    // mHandler.
                    for (listener in mListeners) {
                        listener.onSpeechRecognized(text, isFinal)
                    }
                }
            }

            override fun onError(t: Throwable) {
                // A token-related IllegalStateException triggers an immediate refetch and channel
                // rebuild, but the failed stream itself is not reopened.
                if (t is IllegalStateException && t.cause?.message?.contains("token") == true) {
                    fetchAccessToken()
                }
                AppLog.error("$TAG: Error calling the API. $t")
            }

            override fun onCompleted() {
                AppLog.debug("$TAG: API completed.")
            }
        }
}
