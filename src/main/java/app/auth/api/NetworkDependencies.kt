/*
 * Holds an OkHttp client, Gson and scalars converter factories and a call adapter factory in one
 * open holder.
 */
package app.auth.api

import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter

open class NetworkDependencies(
    val okHttpClient: OkHttpClient,
    val gsonConverterFactory: Converter.Factory,
    val scalarsConverterFactory: Converter.Factory,
    val errorHandlingAdapterFactory: CallAdapter.Factory
)
