package com.weldalia.authentication.data.api.interceptor

import app.di.DataModule
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the session's current access token as a bearer Authorization header. The token is read
 * for each request, and a request goes out unchanged while there is none.
 */
class RequestTokenInterceptor : Interceptor {
    private val sessionRepository by lazy { DataModule.createSessionRepository() }

    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = sessionRepository.accessToken
        if (accessToken.isNullOrEmpty()) return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder()
                .header("Authorization", "Bearer $accessToken")
                .build()
        )
    }
}
