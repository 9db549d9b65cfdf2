/*
 * Builds the single PartnerApi instance used by the repository. It combines the authenticated
 * OkHttp client with the shared converter and call adapter factories from NetworkModule.
 */
package injection

import app.auth.api.NetworkDependencies
import app.auth.api.OkHttpClientProvider
import network.NetworkModule
import network.api.PartnerApi
import retrofit2.Retrofit

/**
 * Provider for the partner API service.
 *
 * Uses the authenticated client from OkHttpClientProvider.
 */
object ApiServiceProvider {
    /**
     * Kotlin's default lazy is synchronized. The API is created on first access, and concurrent
     * first reads still get one instance.
     */
    val apiService: PartnerApi by lazy {
        val dependencies = NetworkDependencies(
            OkHttpClientProvider.authenticatedClient,
            NetworkModule.gsonConverterFactory,
            NetworkModule.scalarsConverterFactory,
            NetworkModule.callAdapterFactory
        )
        // Converter order matters, because Retrofit asks converters in the order they were added.
        // The scalars converter comes first, so String and primitive bodies are handled by it.
        // Gson accepts any type, so placed first it would claim every body.
        Retrofit.Builder()
            .client(dependencies.okHttpClient)
            .baseUrl("https://partner-customer-api.example/")
            .addConverterFactory(dependencies.scalarsConverterFactory)
            .addConverterFactory(dependencies.gsonConverterFactory)
            .addCallAdapterFactory(dependencies.errorHandlingAdapterFactory)
            .build()
            .create(PartnerApi::class.java)
    }
}
