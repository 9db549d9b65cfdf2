/*
 * Fetches two config files by GET, relative to the base URL, as raw Strings; one sits under an
 * environment path segment.
 */
package app.auth.api

import retrofit2.http.GET
import retrofit2.http.Path

interface RemoteConfigApi {

    @GET("{environment}/Q1myl4xIXa.txt")
    suspend fun getEnvironmentConfig(@Path(value = "environment") environment: String): String

    @GET("AAA_GA.json")
    suspend fun getGaConfig(): String
}
