/*
 * Adds credential headers to outgoing gRPC calls. When a call starts, the interceptor builds a
 * service URI from the channel's authority and the method's service name. It then asks the
 * credentials for request metadata and merges it into the call's headers before the call goes on.
 * A missing authority, a bad URI or an IOException from the credentials fails the start with
 * UNAUTHENTICATED.
 */
package com.solrilin.ai.writer.ui.voice.stt

import com.google.auth.Credentials
import io.grpc.CallOptions
import io.grpc.Channel
import io.grpc.ClientCall
import io.grpc.ClientInterceptor
import io.grpc.ClientInterceptors
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.Status
import io.grpc.StatusException
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

/**
 * Puts the credentials' request metadata (for an OAuth token, "Authorization: Bearer ...") on
 * every call's headers. The metadata is asked for on each call, so a refreshed token is used at
 * once; the headers built from it are kept while the credentials hand back the same map.
 */
class GoogleCredentialsInterceptor(private val credentials: Credentials) : ClientInterceptor {
    /**
     * Shared by all calls through this interceptor and guarded by its monitor. lastMetadata is
     * compared by identity, so a new but equal map still rebuilds the headers.
     */
    private var cached: Metadata? = null
    private var lastMetadata: Map<String, List<String>>? = null

    override fun <ReqT, RespT> interceptCall(
        method: MethodDescriptor<ReqT, RespT>,
        callOptions: CallOptions,
        next: Channel,
    ): ClientCall<ReqT, RespT> {
        return object : ClientInterceptors.CheckedForwardingClientCall<ReqT, RespT>(
            next.newCall(method, callOptions)
        ) {
            @Throws(StatusException::class)
            override fun checkedStart(responseListener: Listener<RespT>, headers: Metadata) {
                val uri = serviceUri(next, method)
                val saved = synchronized(this@GoogleCredentialsInterceptor) {
                    // The lookup runs inside the lock, so calls that start together wait for each
                    // other's credential lookup, including any token refresh it does.
                    val latest = getRequestMetadata(uri)
                    if (lastMetadata == null || lastMetadata !== latest) {
                        lastMetadata = latest
                        cached = toHeaders(latest)
                    }
                    cached
                }
                // merge adds these entries to the headers the caller already set.
                saved?.let { headers.merge(it) }
                delegate().start(responseListener, headers)
            }
        }
    }

    /** The URI the credentials are asked about: https://{authority}/{service}, without :443. */
    @Throws(StatusException::class)
    private fun serviceUri(channel: Channel, method: MethodDescriptor<*, *>): URI {
        val authority = channel.authority()
            ?: throw Status.UNAUTHENTICATED.withDescription("Channel has no authority").asException()
        val path = "/" + MethodDescriptor.extractFullServiceName(method.fullMethodName)
        return try {
            val uri = URI("https", authority, path, null, null)
            if (uri.port == 443) URI(uri.scheme, uri.userInfo, uri.host, -1, uri.path, uri.query, uri.fragment) else uri
        } catch (e: URISyntaxException) {
            throw Status.UNAUTHENTICATED.withDescription("Unable to construct service URI for auth").withCause(e).asException()
        }
    }

    @Throws(StatusException::class)
    private fun getRequestMetadata(uri: URI): Map<String, List<String>> {
        return try {
            credentials.getRequestMetadata(uri)
        } catch (e: IOException) {
            // An IOException, such as a failed refresh, becomes an UNAUTHENTICATED StatusException
            // that fails the call's start.
            throw Status.UNAUTHENTICATED.withCause(e).asException()
        }
    }

    private fun toHeaders(metadata: Map<String, List<String>>?): Metadata {
        val headers = Metadata()
        // Each name becomes an ASCII key, and each of its values is added, so a name with two
        // values sends two headers.
        metadata?.forEach { (name, values) ->
            val key = Metadata.Key.of(name, Metadata.ASCII_STRING_MARSHALLER)
            values.forEach { headers.put(key, it) }
        }
        return headers
    }
}
