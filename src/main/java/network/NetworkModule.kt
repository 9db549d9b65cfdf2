/*
 * Holds the lazily created factories that ApiServiceProvider passes to its Retrofit builder.
 */
package network

import calladapter.CommonCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Network module containing network-related utilities and factories.
 */
object NetworkModule {
    /**
     * Adds CommonCall return types to Retrofit's built-in adapters.
     */
    val callAdapterFactory: CommonCallAdapterFactory by lazy { CommonCallAdapterFactory() }

    val scalarsConverterFactory: ScalarsConverterFactory by lazy { ScalarsConverterFactory.create() }

    val gsonConverterFactory: GsonConverterFactory by lazy { GsonConverterFactory.create() }
}
