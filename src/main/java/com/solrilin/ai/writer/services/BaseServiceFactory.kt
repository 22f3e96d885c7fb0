/*
 * Builds the default headers for every HTTP request through an OkHttp interceptor lambda. The
 * User-Agent combines a fixed app string with the device's SDK level and release, e.g. "Android
 * SDK: 27 (8.1)".
 */
package com.solrilin.ai.writer.services

import android.os.Build

import okhttp3.Interceptor
import okhttp3.Request

import unnamed.TokenStore

fun getDeviceInfo(): String {
    val releaseVersion = Build.VERSION.RELEASE // e.g. myVersion := "8.1"
    val sdkVersion = Build.VERSION.SDK_INT

    return StringBuilder("Android SDK: ")
        .append(sdkVersion)
        .append(" (").append(releaseVersion).append(")")
        .toString()
}

fun getUserAgent(): String {
    return "com.solrilin.ai.writer 1.0.8 47 ${getDeviceInfo()}"
}

/**
 * The token is read from TokenStore on each request, so a refreshed token applies without
 * rebuilding the client.
 */
val headerInterceptor = { chain: Interceptor.Chain ->
    val token = TokenStore.instance.webToken()
    val newRequest: Request = chain.request().newBuilder()
        .header("Content-Type", "application/json")
        .header("Accept", "application/json")
        .header("User-Agent", getUserAgent())
        .header(
            "Authorization",
            "Bearer $token"
        )
        .build()
    chain.proceed(newRequest)
}
