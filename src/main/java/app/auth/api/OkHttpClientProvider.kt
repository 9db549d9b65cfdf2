package app.auth.api

import com.weldalia.authentication.data.api.interceptor.RequestTokenInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response

/**
 * Singleton provider for lazily created OkHttpClient instances.
 *
 * Provides two client variants:
 * - [authenticatedClient]: For authenticated requests (includes [RequestTokenInterceptor])
 * - [plainClient]: Without [RequestTokenInterceptor]
 *
 * Both clients allow a single concurrent request (maxRequests = 1) and add default headers.
 */
object OkHttpClientProvider {

    /**
     * Used separately for connect, read and write: 30000 ms is 30 s each.
     */
    private const val TIMEOUT_MILLIS = 30000L
    private const val TIKI_SDK_VERSION = "5.2.2"

    /**
     * Authenticated client with [RequestTokenInterceptor] for authenticated requests.
     */
    val authenticatedClient: OkHttpClient by lazy {
        // Each lazy client calls createClient, so the two clients never share a dispatcher or
        // connection pool.
        createClient().newBuilder()
            .addInterceptor(RequestTokenInterceptor())
            .build()
    }

    /**
     * Plain client without [RequestTokenInterceptor].
     */
    val plainClient: OkHttpClient by lazy {
        createClient().newBuilder().build()
    }

    private fun createClient(): OkHttpClient {
        return OkHttpClient()
            .newBuilder()
            .dispatcher(
                Dispatcher().apply {
                    // Enqueued calls run one at a time per client, and later calls wait in the
                    // queue.
                    maxRequests = 1
                }
            )
            .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            .connectionPool(ConnectionPool(0, 5, TimeUnit.MINUTES))
            .protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
            .addInterceptor(::addDefaultHeaders)
            .build()
    }

    /**
     * header() replaces any caller value, but OkHttp still sets Content-Type from the body's media
     * type when the body has one.
     */
    private fun addDefaultHeaders(chain: Interceptor.Chain): Response {
        val request = chain
            .request()
            .newBuilder()
            .header("Content-Type", "application/json")
            .header("x-sdk_version", TIKI_SDK_VERSION)
            .build()

        return chain.proceed(request)
    }
}
