/*
 * Gson model of a token response with root and regular access and refresh tokens, a boolean flag
 * and an expiry.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and absent
 * tokens stay null.
 */
data class AuthTokenModel(
    @SerializedName("root_access_token") val rootAccessToken: String? = null,
    @SerializedName("root_refresh_token") val rootRefreshToken: String? = null,
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("truemoney") val trueMoney: Boolean = false,
    @SerializedName("expires_in") val expiresIn: Int = 0
)
