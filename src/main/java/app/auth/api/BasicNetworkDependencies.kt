/*
 * Holds an OkHttp client, a scalars converter factory and a call adapter factory in one open
 * holder.
 */
package app.auth.api

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter

open class BasicNetworkDependencies(
    val okHttpClient: OkHttpClient,
    val scalarsConverterFactory: Converter.Factory,
    val errorHandlingAdapterFactory: CallAdapter.Factory
)
