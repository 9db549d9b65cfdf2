/*
 * A Gson model mapping snake_case keys such as root_access_token onto camelCase fields. All fields
 * are nullable, so callers must check each one before use.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

data class ExchangeAuthorizationResponse(
    @SerializedName("root_access_token") val rootAccessToken: String? = null,
    @SerializedName("root_refresh_token") val rootRefreshToken: String? = null,
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("expires_in") val expiresIn: Int? = null,
    @SerializedName("group_id") val groupId: Int? = null,
    @SerializedName("truemoney") val trueMoney: String? = null
)
