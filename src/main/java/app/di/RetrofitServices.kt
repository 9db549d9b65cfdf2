/*
 * Creates the four Retrofit service proxies that DataModule uses, each built once on first access
 * and shared after that. They differ in OkHttp client, base URL and converters. authApi and
 * dataApi use the authenticated client with the scalars converter and then Gson. authApiSecondary
 * uses the plain client with Gson only, and remoteConfigApi uses the plain client with scalars
 * only. All four use the same error-handling call adapter factory from NetworkModule, and the
 * dependency holder objects only group the parts passed to each builder.
 */
package app.di

import app.auth.api.AuthApi
import app.auth.api.BasicNetworkDependencies
import app.auth.api.GsonNetworkDependencies
import app.auth.api.LocationApi
import app.auth.api.NetworkDependencies
import app.auth.api.OkHttpClientProvider
import app.auth.api.RemoteConfigApi
import network.NetworkModule
import retrofit2.Retrofit

object RetrofitServices {
    private val authApiLazy: Lazy<AuthApi> = lazy {
        val dependencies = NetworkDependencies(
            okHttpClient = OkHttpClientProvider.authenticatedClient,
            gsonConverterFactory = NetworkModule.gsonConverterFactory,
            scalarsConverterFactory = NetworkModule.scalarsConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.callAdapterFactory
        )
        // Retrofit asks converter factories in the order they are added. Gson's factory accepts
        // any type, so scalars must come first to handle String and primitive bodies; swapping the
        // order would send those bodies to Gson.
        Retrofit.Builder()
            .client(dependencies.okHttpClient)
            .baseUrl("https://accounts.login-host.example/auth/v4/")
            .addConverterFactory(dependencies.scalarsConverterFactory)
            .addConverterFactory(dependencies.gsonConverterFactory)
            .addCallAdapterFactory(dependencies.errorHandlingAdapterFactory)
            .build()
            .create(AuthApi::class.java)
    }

    /**
     * Has no Gson converter, so RemoteConfigApi can only use body types that the scalars converter
     * handles.
     */
    private val remoteConfigApiLazy: Lazy<RemoteConfigApi> = lazy {
        val dependencies = BasicNetworkDependencies(
            okHttpClient = OkHttpClientProvider.plainClient,
            scalarsConverterFactory = NetworkModule.scalarsConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.callAdapterFactory
        )
        Retrofit.Builder()
            .client(dependencies.okHttpClient)
            .baseUrl(System.getProperty("trueid.config.url", "https://settings.content-host.example/"))
            .addConverterFactory(dependencies.scalarsConverterFactory)
            .addCallAdapterFactory(dependencies.errorHandlingAdapterFactory)
            .build()
            .create(RemoteConfigApi::class.java)
    }

    /**
     * Same base URL and interface as authApi, but on the plain client and without scalars, so
     * every body goes through Gson.
     */
    private val authApiSecondaryLazy: Lazy<AuthApi> = lazy {
        val dependencies = GsonNetworkDependencies(
            okHttpClient = OkHttpClientProvider.plainClient,
            gsonConverterFactory = NetworkModule.gsonConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.callAdapterFactory
        )
        Retrofit.Builder()
            .client(dependencies.okHttpClient)
            .baseUrl("https://accounts.login-host.example/auth/v4/")
            .addConverterFactory(dependencies.gsonConverterFactory)
            .addCallAdapterFactory(dependencies.errorHandlingAdapterFactory)
            .build()
            .create(AuthApi::class.java)
    }

    /**
     * Same client and converters as authApi; only the base path and the created interface differ.
     */
    private val dataApiLazy: Lazy<LocationApi> = lazy {
        val dependencies = NetworkDependencies(
            okHttpClient = OkHttpClientProvider.authenticatedClient,
            gsonConverterFactory = NetworkModule.gsonConverterFactory,
            scalarsConverterFactory = NetworkModule.scalarsConverterFactory,
            errorHandlingAdapterFactory = NetworkModule.callAdapterFactory
        )
        Retrofit.Builder()
            .client(dependencies.okHttpClient)
            .baseUrl("https://accounts.login-host.example/data/v4/")
            .addConverterFactory(dependencies.scalarsConverterFactory)
            .addConverterFactory(dependencies.gsonConverterFactory)
            .addCallAdapterFactory(dependencies.errorHandlingAdapterFactory)
            .build()
            .create(LocationApi::class.java)
    }

    /**
     * Each accessor forces its lazy. The first call builds the client-bound Retrofit instance and
     * creates the proxy, and later calls return that same proxy.
     */
    fun authApi(): AuthApi = authApiLazy.value
    fun remoteConfigApi(): RemoteConfigApi = remoteConfigApiLazy.value
    fun authApiSecondary(): AuthApi = authApiSecondaryLazy.value
    fun dataApi(): LocationApi = dataApiLazy.value
}
