/*
 * Holds an OkHttp client, a Gson converter factory and a call adapter factory in one open holder.
 */
package app.auth.api

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter

open class GsonNetworkDependencies(
    val okHttpClient: OkHttpClient,
    val gsonConverterFactory: Converter.Factory,
    val errorHandlingAdapterFactory: CallAdapter.Factory
)
