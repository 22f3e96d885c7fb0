/*
 * Turns the constructor's settings into a Retrofit instance. Each build call makes a new OkHttp
 * client, so nothing is shared between calls. The caller's interceptor functions are added first,
 * and in debug mode a logging interceptor is added after them.
 */
package unnamed

import android.app.Application
import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the AI server: JSON through Gson, every interceptor in the given order, and the
 * same timeout for connecting, reading and writing.
 */
class NetworkConfig(
    private val app: Application,
    private val baseUrl: String,
    private val timeoutSeconds: Int,
    private val isDebug: Boolean,
    private val interceptors: List<(Interceptor.Chain) -> Response> = emptyList(),
) {
    fun build(): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .apply {
                // Each function is wrapped as an OkHttp Interceptor. Interceptors run in the order
                // they are added, so the debug logger added next sees the request as these leave
                // it.
                interceptors.forEach { intercept -> addInterceptor(Interceptor { intercept(it) }) }
                if (isDebug) {
                    addInterceptor(Interceptor { chain ->
                        chain.proceed(chain.request()).also {
                            // Logs after the response arrives: method, URL and status code, such
                            // as a POST answered with 200, under the package name as tag. A call
                            // that throws from proceed logs nothing.
                            Log.d(app.packageName, "${chain.request().method} ${chain.request().url} -> ${it.code}")
                        }
                    })
                }
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
